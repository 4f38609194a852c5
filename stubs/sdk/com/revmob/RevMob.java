// Stand-in for the RevMob SDK, which no registry serves; not the real SDK.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.fullscreen.Fullscreen;

public class RevMob {

	/**
	 * applicationId is ignored; nothing is registered.
	 */
	public static RevMob start(Activity activity, String applicationId) {
		return new RevMob();
	}

	/**
	 * Starts loading a fullscreen ad; its listener hears the result.
	 */
	public Fullscreen createFullscreen(Activity activity) {
		return new Fullscreen(activity);
	}
}
