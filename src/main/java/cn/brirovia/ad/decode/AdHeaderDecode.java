/*
 * Parses a binary header response into a list of SDK beans and a refresh interval. The caller
 * supplies the list to fill and the list of SDK codes to reject. decodeData clears and refills the
 * first list in place only when the success byte is 1, so after a failed response the earlier
 * entries stay. The layout is a 2-byte big-endian version, the success byte, 16 skipped bytes, a
 * 2-byte flush time, a count byte, then 4 bytes per entry.
 */
package cn.brirovia.ad.decode;

import android.util.Log;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import java.util.ArrayList;

public class AdHeaderDecode {

	public static final String TAG = "MenueAd";
	//请求是否成功
	private boolean success = false;
	
	/**
	 * Default refresh value, kept until a successful decode replaces it.
	 */
	private int flushTime = 10;
	
	//逆命令集
	private ArrayList<SDKBean> sdkList; 
	//无效SDK集
	private ArrayList<Integer> invalidSDK;

	/**
	 * 构造器
	 * @param sdkList 存放逆命令集合
	 * @param invalidSDK 存放无效SDK集合
	 */
	public AdHeaderDecode(ArrayList<SDKBean> sdkList,
			ArrayList<Integer> invalidSDK) {
		super();
		this.sdkList = sdkList;
		this.invalidSDK = invalidSDK;
	}

	/**
	 * 解析方法
	 * @param byteData 待解析Data
	 * @return true解析成功，false解析失败
	 */
	public boolean decodeData(byte[] byteData) {

		int dataLen = 0;
		int i = 0;
		int startIndex = 0;

		//暂定协议版本有2个字节
		int version = ((byteData[startIndex + i] & 0xFF) << 8)
				| ((byteData[startIndex + i + 1] & 0xFF));
		MenueLog.i("version:" + version);
		i += 2;

		//暂定请求是否成功有1个字节
		success = (byteData[startIndex + i] & 0xFF) == 0x01 ? true : false;
		MenueLog.i("success:" + success);
		i += 1;
		
		if (success) {
			sdkList.clear();
			
			// 暂定MD5长度为16个字节，跳过
			dataLen = 16;
			i += dataLen;
			
			// 获取刷新时间
			flushTime = (byteData[startIndex + i] & 0xFF) << 8 | (byteData[startIndex + i + 1] & 0xFF);
			MenueLog.i("flushTime:" + flushTime);
			i += 2;
	
			int count = byteData[startIndex + i] & 0xFF;
			MenueLog.i("count:" + count);
			i += 1;
	
			// Each entry is 4 bytes: code, rate, simultaneous flag and failover; bytes 03 32 01 01
			// give AdMob at rate 50, simultaneous, failing over to the house ad.
			for (int j = 0; j < count; j++) {

				// sdk代码
				int sdkCode = byteData[startIndex + i] & 0xFF;
				MenueLog.i("sdkCode:" + sdkCode);
				i += 1;

				// sdk应用率
				int sdkRate = byteData[startIndex + i] & 0xFF;
				MenueLog.i("sdkRate:" + sdkRate);
				i += 1;

				// 是否同时请求
				boolean simultaneous = (byteData[startIndex + i] & 0xFF) == 0x01 ? true
						: false;

				if (sdkCode==SDKList.HOUSE_AD || sdkCode==SDKList.APK_EXCHANGE) {
					// 对于自有广告和应用交换，请求已经同时
					simultaneous = false;
				}
				MenueLog.i("simultaneous:" + simultaneous);
				i += 1;

				// 失败切换 (暂定1、2、3、4)
				int failover = byteData[startIndex + i] & 0xFF;
				MenueLog.i("failover:" + failover);
				i += 1;

				// 判断SDK是否有效
				if (sdkCode >= SDKList.MIN_SDK_CODE
						&& sdkCode <= SDKList.MAX_SDK_CODE
						&& !invalidSDK.contains(sdkCode)) {
					SDKBean sdkBean = new SDKBean(sdkCode, sdkRate,
							simultaneous, failover);
					sdkList.add(sdkBean);
				} else {
					Log.e(TAG, "MenueAD SDK invalid sdkCode " + sdkCode);
				}
			}
			MenueLog.i("--------Decode Header End-----------");
		}

		return success;
	}


	public int getFlushTime() {
		return flushTime;
	}
}
