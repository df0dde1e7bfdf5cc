/*
 * Loads the ad server's header and draws which SDK shows the next ad. getHeadFile sends the device
 * language and the manifest's app id as JSON through an HttpHandler on a new thread. On success
 * the decoder fills sdkList in place, simultaneousList is rebuilt from it and initFinish fires; an
 * HTTP error, a decode exception or a false decode fires initFailed instead. randomSDK,
 * getFlushTime and the list getters read whatever that decode left, so before initFinish they see
 * empty lists.
 */
package cn.brirovia.ad.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.decode.AdHeaderDecode;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.http.HttpListener;
import cn.brirovia.ad.util.MenueLog;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the SDK header from the ad server and picks the SDK that shows the next ad.
 */
public class AdManager {

	/**
	 * initFinish comes after a successful decode; initFailed comes on an HTTP error, on a decode
	 * exception or on a decode that returns false.
	 */
	public interface AdManagerListener {
		public void initFinish();
		public void initFailed();
	}

	private Context context;
	private AdManagerListener listener;
	// SDKs of the header
	private ArrayList<SDKBean> sdkList = new ArrayList<SDKBean>();
	private ArrayList<SDKBean> simultaneousList = new ArrayList<SDKBean>();
	/**
	 * Built over sdkList itself, so decodeData writes straight into the list that randomSDK and
	 * getSdkList read.
	 */
	private AdHeaderDecode headerDecode = new AdHeaderDecode(sdkList, new ArrayList<Integer>());
	private Random random = new Random();

	/**
	 * Private; getAdManager makes a new manager on each call, so two managers share no lists.
	 */
	private AdManager(Context context, AdManagerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static AdManager getAdManager(Context context, AdManagerListener listener) {
		return new AdManager(context, listener);
	}

	/**
	 * Fetch and decode the header in a thread, then tell the listener.
	 */
	public void getHeadFile() {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// Stays 0 when the package lookup fails or the manifest has no meta-data.
		int appID = 0;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getInt gives 0 when MENUE_APPID is absent, and the id goes out below as a
				// string, so that case sends "0".
				appID = info.metaData.getInt("MENUE_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			MenueLog.e(e.toString());
		}
		JSONObject jsonParam = new JSONObject();
		try {
			// An empty or missing language falls back to "en".
			jsonParam.put("language", language == null || language.length() == 0 ? "en" : language);
			jsonParam.put("appId", String.valueOf(appID));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpListener httpListener = new HttpListener() {
			public void startHttpConnection() {
			}

			public void finishHttpConnection(byte[] data) {
				boolean success = false;
				try {
					// An exception from the decoder counts as a failed decode, the same as a false
					// result.
					success = headerDecode.decodeData(data);
				} catch (Exception e) {
					MenueLog.e("Decode header failed " + e);
				}
				if (!success) {
					listener.initFailed();
					return;
				}
				// Cleared first so a second successful fetch leaves no duplicates; entries keep
				// their sdkList order.
				simultaneousList.clear();
				for (SDKBean bean : sdkList) {
					if (bean.isSimultaneous())
						simultaneousList.add(bean);
				}
				listener.initFinish();
			}

			public void errorHttpConnection(Exception e) {
				MenueLog.e("Get header failed " + e);
				listener.initFailed();
			}
		};
		final String url = "http://adserver.example/bbmf/application_headFile.action";
		// getHeadFile returns without waiting for the request; the listener hears the outcome
		// later.
		new Thread(new HttpHandler(url, jsonParam.toString(), httpListener)).start();
	}

	/**
	 * @return Seconds between two ads.
	 */
	public int getFlushTime() {
		return headerDecode.getFlushTime();
	}

	/**
	 * Draw an SDK, each with a chance in proportion to its rate.
	 */
	public SDKBean randomSDK() {
		// A roulette draw over the rates: sum them, pick r in [0, sum), then subtract rates in
		// list order until r drops below 0. With rates 0 and 100 the sum is 100, and every r from
		// 0 to 99 passes the first entry (r - 0 stays at least 0) and stops at the second, so a
		// rate-0 SDK is never drawn.
		int sum = 0;
		for (SDKBean bean : sdkList)
			sum += bean.getSdkRate();
		// No SDKs, or only rates of 0, give the default bean; nextInt would throw on a bound of 0.
		if (sum == 0)
			return SDKList.defaultAdBean;
		int r = random.nextInt(sum);
		for (SDKBean bean : sdkList) {
			r -= bean.getSdkRate();
			if (r < 0)
				return bean;
		}
		return SDKList.defaultAdBean;
	}

	public ArrayList<SDKBean> getSdkList() {
		return sdkList;
	}

	/**
	 * True only after a successful decode found at least one simultaneous SDK.
	 */
	public boolean isHaveSimultaneousList() {
		return !simultaneousList.isEmpty();
	}

	public ArrayList<SDKBean> getSimultaneousList() {
		return simultaneousList;
	}
}
