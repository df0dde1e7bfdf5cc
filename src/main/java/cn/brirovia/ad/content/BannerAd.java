/*
 * Holds a banner ad: the constructor tags it with the banner type code and stores its id and link
 * through the parent's setters, keeping the image bytes itself.
 */
package cn.brirovia.ad.content;

/**
 * Banner广告类
 * 
 */
public class BannerAd extends MenueAd {

	public static final int BANNER_AD_TYPE = 0x02;

	private byte[] bannerData;

	public BannerAd(int adId, byte[] bannerData, String href) {
		super();
		super.setAdType(BANNER_AD_TYPE);

		super.setAdId(adId);
		this.bannerData = bannerData;
		super.setHref(href);
	}

	public byte[] getBannerData() {
		return bannerData;
	}

	public void setBannerData(byte[] bannerData) {
		this.bannerData = bannerData;
	}

}
