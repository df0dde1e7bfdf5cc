/*
 * Holds an icon-and-text ad: the constructor tags it with the icon-text type code, keeps the icon
 * bytes and caption here, and passes the id and link to the parent.
 */
package cn.brirovia.ad.content;

/**
 * 图像文字广告类
 * 
 */
public class IconTextAd extends MenueAd {

	public static final int ICONTEXT_AD_TYPE = 0x01;

	private byte[] iconData;
	private String text;

	public IconTextAd(int adId, byte[] iconData, String text, String href) {
		super();
		super.setAdType(ICONTEXT_AD_TYPE);

		super.setAdId(adId);
		this.iconData = iconData;
		this.text = text;
		super.setHref(href);
	}

	public byte[] getIconData() {
		return iconData;
	}

	public void setIconData(byte[] iconData) {
		this.iconData = iconData;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
