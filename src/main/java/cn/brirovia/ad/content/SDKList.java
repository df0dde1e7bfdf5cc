/*
 * Constants for the supported SDK codes, valid from 1 to 4, and the default bean of house ads at
 * rate 100, whose failover of 0 becomes AdMob after SDKBean normalises it.
 */
package cn.brirovia.ad.content;

public class SDKList {

	/** 常量定义开始 **/
	public static final int HOUSE_AD = 0x01;
	public static final int APK_EXCHANGE = 0x02;
	public static final int ADMOB_AD = 0x03;
	public static final int MOPUB_AD = 0x04;

	// 支持的SDK
	public static final int MIN_SDK_CODE = 0x01;
	public static final int MAX_SDK_CODE = 0x04;

	// SDK同时请求标记
	public static final int SIMULTANEOUS = 999;
	/** 常量定义结束 **/

	/** 默认广告参数开始 **/
	// 默认为自有广告直接显示
	public static final SDKBean defaultAdBean = new SDKBean(SDKList.HOUSE_AD,
				100, false, 0);
	/** 默认广告参数结束 **/
}
