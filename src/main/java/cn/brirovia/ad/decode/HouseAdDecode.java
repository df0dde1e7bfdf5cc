/*
 * Decodes a house ad response into an IconTextAd or BannerAd, which getMenueAd then returns. After
 * the 2-byte version, the success byte and 16 skipped bytes come a type byte and a 4-byte
 * big-endian ad id. The body follows: a 4-byte image length and the image bytes, then for
 * icon-text a 2-byte caption length and UTF-8 caption, then a 2-byte link length and the link.
 * decodeData returns the success flag, which is also set false for a bad image length or an
 * unknown type. On failure menueAd keeps whatever it held before.
 */
package cn.brirovia.ad.decode;

import cn.brirovia.ad.content.BannerAd;
import cn.brirovia.ad.content.IconTextAd;
import cn.brirovia.ad.content.MenueAd;
import cn.brirovia.ad.util.MenueLog;

import java.io.UnsupportedEncodingException;

public class HouseAdDecode {

	private MenueAd menueAd;
	
	boolean success = false;

	/**
	 * 解析方法 待解析Data
	 * 
	 * @param byteData 待解析Data
	 * @return true广告数据解析成功，false广告数据解析失败
	 */
	public boolean decodeData(byte[] byteData) {
		MenueLog.i("Decoding House Ad");

		int dataLen = 0;
		int i = 0;
		int startIndex = 0;

		// 暂定协议版本有2个字节
		int version = ((byteData[startIndex + i] & 0xFF) << 8)
				| ((byteData[startIndex + i + 1] & 0xFF));
		MenueLog.i("version:" + version);
		i += 2;

		// 暂定请求是否成功有1个字节
		success = (byteData[startIndex + i] & 0xFF) == 0x01 ? true : false;
		MenueLog.i("success:" + success);
		i += 1;
		if (!success) {
			return success;
		}

		// 暂定MD5HEADER长度为16个字节，跳过
		dataLen = 16;
		i += dataLen;

		// 获取广告类型
		int adType = byteData[startIndex + i] & 0xFF;

		MenueLog.i("adType:" + adType);
		i += 1;

		// 获取广告编号
		int adID = ((byteData[startIndex + i] & 0xFF) << 24)
				| ((byteData[startIndex + i + 1] & 0xFF) << 16)
				| ((byteData[startIndex + i + 2] & 0xFF) << 8)
				| ((byteData[startIndex + i + 3] & 0xFF));
		MenueLog.i("adID:" + adID);
		i += 4;

		// 判断广告类型
		if (adType == IconTextAd.ICONTEXT_AD_TYPE) {

			// 获取图片数据长度
			dataLen = ((byteData[startIndex + i] & 0xFF) << 24)
					| ((byteData[startIndex + i + 1] & 0xFF) << 16)
					| ((byteData[startIndex + i + 2] & 0xFF) << 8)
					| (byteData[startIndex + i + 3] & 0xFF);
			i += 4;

			// 获取图片数据
			if (!isLengthValid(byteData, startIndex + i, dataLen)) {
				MenueLog.e("Failed Icon Data Length:" + dataLen);
				this.success = false;
				return success;
			}
			byte[] iconData = new byte[dataLen];
			System.arraycopy(byteData, startIndex + i, iconData, 0, dataLen);
			i += dataLen;

			// 获取标题长度
			dataLen = ((byteData[startIndex + i] & 0xFF) << 8)
					| (byteData[startIndex + i + 1] & 0xFF);
			i += 2;

			// 获取标题内容
			byte[] wordData = new byte[dataLen];
			System.arraycopy(byteData, startIndex + i, wordData, 0, dataLen);
			// word stays null if UTF-8 is unsupported, and the ad is then built with a null
			// caption.
			String word = null;
			try {
				word = new String(wordData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			i += dataLen;

			// 获取HREF长度
			dataLen = ((byteData[startIndex + i] & 0xFF) << 8)
					| (byteData[startIndex + i + 1] & 0xFF);
			i += 2;

			// 获取HREF内容
			byte[] hrefData = new byte[dataLen];
			System.arraycopy(byteData, startIndex + i, hrefData, 0, dataLen);
			// The link is decoded with the platform default charset, while the caption uses UTF-8.
			String href = new String(hrefData);
			i += dataLen;

			menueAd = new IconTextAd(adID, iconData, word, href);

		} else if (adType == BannerAd.BANNER_AD_TYPE) {

			// 获取图片数据长度
			dataLen = ((byteData[startIndex + i] & 0xFF) << 24)
					| ((byteData[startIndex + i + 1] & 0xFF) << 16)
					| ((byteData[startIndex + i + 2] & 0xFF) << 8)
					| (byteData[startIndex + i + 3] & 0xFF);
			i += 4;

			// 获取图片数据
			if (!isLengthValid(byteData, startIndex + i, dataLen)) {
				MenueLog.e("Failed Banner Data Length:" + dataLen);
				this.success = false;
				return success;
			}
			byte[] bannerData = new byte[dataLen];
			System.arraycopy(byteData, startIndex + i, bannerData, 0, dataLen);
			i += dataLen;

			// 获取HREF长度
			dataLen = ((byteData[startIndex + i] & 0xFF) << 8)
					| (byteData[startIndex + i + 1] & 0xFF);
			i += 2;

			// 获取HREF内容
			byte[] hrefData = new byte[dataLen];
			System.arraycopy(byteData, startIndex + i, hrefData, 0, dataLen);
			String href = new String(hrefData);
			i += dataLen;

			menueAd = new BannerAd(adID, bannerData, href);

		} else {
			MenueLog.e("Failed Ad Type:" + adType);
			this.success = false;
		}

		return success;
	}

	/**
	 * Requires a non-negative length and offset with offset plus len inside the array, compared as
	 * len <= length - offset so the sum cannot overflow; with length 100 and offset 27, len 73
	 * passes and len 74 fails.
	 */
	private boolean isLengthValid(byte[] byteData, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= byteData.length
				&& len <= byteData.length - offset;
	}

	public MenueAd getMenueAd() {
		return menueAd;
	}


}
