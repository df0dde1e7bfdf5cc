/*
 * Holds one ad's type, id and link as plain fields with getters and setters and no checks; the
 * numbers start at 0 and the link at null until set.
 */
package cn.brirovia.ad.content;

/**
 * 广告基类
 * 
 */
public class MenueAd {

	// 广告类型
	private int adType;
	// 广告编号
	private int adId;
	// 广告链接
	private String href;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

}
