package cn.brirovia.ad;

/**
 * Events of a house ad.
 */
public interface MenueADListener {
	public void onReceiveAd();
	public void onFailedToReceiveAd(Exception e);
	public void onClickAd();
}
