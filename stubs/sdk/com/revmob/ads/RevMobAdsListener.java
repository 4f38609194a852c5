// Stand-in for the RevMob SDK, which no registry serves; not the real SDK.
package com.revmob.ads;

public interface RevMobAdsListener {

	public void onRevMobAdReceived();

	public void onRevMobAdNotReceived(String message);

	public void onRevMobAdDismiss();

	public void onRevMobAdClicked();
}
