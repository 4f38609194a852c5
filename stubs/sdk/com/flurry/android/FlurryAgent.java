// Stand-in for the Flurry analytics SDK, which no registry serves; not the real SDK.
// It only logs the session's start and end.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String LOG_TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(LOG_TAG, "session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(LOG_TAG, "session ended");
	}
}
