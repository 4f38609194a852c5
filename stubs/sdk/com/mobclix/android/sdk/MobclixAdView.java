// Stand-in for the Mobclix SDK, which no registry serves; not the real SDK.
// Like the real view it requests an ad as soon as it is made; a loaded banner is a plain
// coloured placeholder with a label, and nothing is fetched.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class MobclixAdView extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	protected MobclixAdView(Activity activity, int heightDp) {
		super(activity);
		setGravity(Gravity.CENTER);
		setHeight(Math.round(heightDp * activity.getResources().getDisplayMetrics().density));
		getAd();
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Answers the listeners on the main thread after this call returns.
	 */
	public void getAd() {
		// Always succeeds: onFailedLoad is never called, whereas the real SDK reports failed
		// fetches through it.
		handler.post(new Runnable() {
			public void run() {
				setText("Mobclix banner");
				setTextColor(Color.BLACK);
				setBackgroundColor(0xFFFFB300);
				for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
					listener.onSuccessfulLoad(MobclixAdView.this);
				}
			}
		});
	}
}
