/*
 * Reports, by SDK code, each ad that loads or fails to load.
 */
package cn.brirovia.ad;

public interface MenueAdLayoutListener {
	public void onReceiveAd(int sdkCode);
	public void onFailedToReceiveAd(int sdkCode);
}
