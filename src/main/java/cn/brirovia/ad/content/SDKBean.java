/*
 * Describes one ad SDK entry: which SDK to use, its usage rate, whether to request at the same
 * time, and which SDK to switch to on failure. The constructor normalises every input, while the
 * setters store values unchecked.
 */
package cn.brirovia.ad.content;

public class SDKBean {

	// SDK编码
	private int sdkCode = SDKList.HOUSE_AD;
	// SDK使用率
	private int sdkRate = 0;
	// 是否同时请求广告
	private boolean simultaneous = false;
	// 广告请求失败切换的广告SDK编码
	private int failover = 0;

	public SDKBean(int sdkCode, int sdkRate, boolean simultaneous, int failover) {
		super();
		if (sdkCode >= SDKList.MIN_SDK_CODE && sdkCode <= SDKList.MAX_SDK_CODE) {
			this.sdkCode = sdkCode;

		} else {
			this.sdkCode = SDKList.HOUSE_AD;
		}

		if (sdkRate < 0) {
			sdkRate = 0;
		}
		// Rate is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.sdkRate = sdkRate > 100 ? 100 : sdkRate;
		
		this.simultaneous = simultaneous;

		if (failover >= SDKList.MIN_SDK_CODE
				&& failover <= SDKList.MAX_SDK_CODE) {
			this.failover = failover;
		} else {
			this.failover = SDKList.HOUSE_AD;
		}
		
		// Failover must differ from the primary SDK: code 4 with failover 4 gets the house ad as
		// failover, and house with house gets AdMob.
		if (this.sdkCode==this.failover) {
			if (this.sdkCode==SDKList.HOUSE_AD) {
				this.failover = SDKList.ADMOB_AD;
			}else{
				this.failover = SDKList.HOUSE_AD;
			}
		}
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public int getSdkRate() {
		return sdkRate;
	}

	public void setSdkRate(int sdkRate) {
		this.sdkRate = sdkRate;
	}

	public boolean isSimultaneous() {
		return simultaneous;
	}

	public void setSimultaneous(boolean simultaneous) {
		this.simultaneous = simultaneous;
	}

	public int getFailover() {
		return failover;
	}

	public void setFailover(int failover) {
		this.failover = failover;
	}

}
