// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves; not the real SDK.
// A loaded banner is a plain coloured placeholder with a label; nothing is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	/**
	 * Stand-in switch: false makes every request fail with NO_FILL, as when no ad is to be had.
	 */
	public static boolean fill = true;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	/**
	 * adUnitId is ignored here; the real view requests ads for that unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setGravity(Gravity.CENTER);
		setHeight(Math.round(adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Answers on the main thread after this call returns.
	 */
	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			public void run() {
				if (fill) {
					setText("AdMob banner");
					setTextColor(Color.WHITE);
					setBackgroundColor(0xFF1565C0);
					if (adListener != null) adListener.onReceiveAd(AdView.this);
				} else if (adListener != null) {
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}
}
