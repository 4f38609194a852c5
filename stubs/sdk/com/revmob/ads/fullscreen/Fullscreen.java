// Stand-in for the RevMob SDK, which no registry serves; not the real SDK.
// The ad is a plain dialog with a label and a Close button; nothing is fetched.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.RevMobAdsListener;

public class Fullscreen {

	private final Activity activity;
	private RevMobAdsListener listener;

	/**
	 * The load answers on the main thread after the caller has set its listener.
	 */
	public Fullscreen(Activity activity) {
		this.activity = activity;
		// onRevMobAdNotReceived is never called, so every load succeeds.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onRevMobAdReceived();
			}
		});
	}

	public void setRevMobListener(RevMobAdsListener listener) {
		this.listener = listener;
	}

	public void show() {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setMessage("RevMob fullscreen ad");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (listener != null) listener.onRevMobAdDismiss();
			}
		});
		dialog.show();
	}
}
