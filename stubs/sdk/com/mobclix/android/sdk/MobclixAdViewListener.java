// Stand-in for the Mobclix SDK, which no registry serves; not the real SDK.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {

	public void onSuccessfulLoad(MobclixAdView adView);

	public void onFailedLoad(MobclixAdView adView, int errorCode);

	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	public void onAdClick(MobclixAdView adView);

	public void onCustomAdTouchThrough(MobclixAdView adView, String string);

	public String keywords();

	public String query();
}
