/*
 * Extends the shared main activity, turning ad support on and returning a fixed API key.
 */
package com.minelia.android.free;

public class MainActivity extends
		com.minelia.android.MainActivity {

	@Override
	public boolean isAdSupported() {
		return true;
	}

	@Override
	public String getFlurryApiKey() {
		return "YOUR_FLURRY_API_KEY";
	}
}
