// Stand-in for the Mobclix SDK, which no registry serves; not the real SDK.
package com.mobclix.android.sdk;

import android.app.Activity;

/**
 * The 300x50 banner.
 */
public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Activity activity) {
		super(activity, 50);
	}
}
