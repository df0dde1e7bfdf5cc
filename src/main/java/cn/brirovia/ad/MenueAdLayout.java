/*
 * Rotates banner ads from several ad SDKs inside one layout. init reads the app's meta-data and
 * starts the AdManager, whose callback posts the first RANDOM_SDK message and starts a polling
 * thread that posts RANDOM_SDK again after each interval. Every SDK callback posts FAILOVER_SDK or
 * RECEIVE_AD with its SDKBean to the handler, so randomSDK, failover and receiveAdView run one at
 * a time on the handler's looper thread. Shared flags (adLoading, failoverSign, the simultaneous
 * fields and the timer stamps) link these steps: directSDK adds a new view and sets adLoading, and
 * receiveAdView removes every other child once one view reports success.
 */
package cn.brirovia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.manager.AdManager;
import cn.brirovia.ad.util.MenueLog;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mopub.mobileads.MoPubView;

import fm.menue.apk.exchange.ApkExchangeListener;
import fm.menue.apk.exchange.ApkExchangeView;

import java.util.ArrayList;

public class MenueAdLayout extends RelativeLayout {
	private final String TAG = "MenueAd";
	/**
	 * Message codes for the handler: pick a new random SDK, move to the failed bean's failover
	 * SDK, or keep the view that loaded.
	 */
	private static final int RANDOM_SDK = 0;
	private static final int FAILOVER_SDK = 1;
	private static final int RECEIVE_AD = 2;
	/**
	 * With 4, the failure after the fourth failover hop since the last random pick only logs and
	 * stops the chain.
	 */
	public static final int MAX_FAILOVER = 4;

	private boolean isLive = false;
	/**
	 * True while a request is pending; the change thread resets changeT1 while it is true, so the
	 * rotation timer only runs after loading ends.
	 */
	private boolean adLoading = false;
	private View currentView;
	/**
	 * Timestamps in milliseconds: changeT1 is when the rotation timer last restarted, changeT2 the
	 * latest clock reading.
	 */
	private long changeT2;
	private long changeT1;
	/**
	 * In seconds, as the thread multiplies it by 1000; initFinish replaces it with the manager's
	 * flush time, 0 disables rotation and values below 10 become 10.
	 */
	private long changeInterval = 20;
	private Thread changeThread;
	/**
	 * Set while the window lacks focus; it blocks rotation posts but does not stop the timer.
	 */
	private boolean isPause = false;
	// Listener
	private Object adListenerLock = new Object();
	/**
	 * Guarded by adListenerLock, since SDK callbacks read it while setMenueAdLayoutListener and
	 * onDestroy write it.
	 */
	private MenueAdLayoutListener menueAdLayoutListener;
	// Manager
	private AdManager adManager;
	// Meta
	private ApplicationInfo applicationInfo = null;
	// Bridge
	private AdmobBridge admobBridge;
	private HouseAdBridge houseAdBridge;
	private ApkExchangeBridge apkExchangeBridge;
	private MoPubBridge moPubBridge;
	// Handler
	private Handler handler = new Handler() {
		// Messages are dropped after onDestroy or while the layout is not VISIBLE; a dropped
		// RANDOM_SDK leaves the timer unreset, so the thread posts again every 500 ms until one is
		// handled.
		public void handleMessage(android.os.Message msg) {
			if (isLive && getVisibility() == VISIBLE) {
				switch (msg.what) {
				// Random SDK
				case RANDOM_SDK:
					randomSDK();
					break;
				// Failover
				case FAILOVER_SDK:
					failover((SDKBean) msg.obj);
					break;
				case RECEIVE_AD:
					receiveAdView((SDKBean) msg.obj);
					break;
				}
			}
		};
	};

	/**
	 * failoverSign counts failover hops in the current chain; currentLoadingSDK is the code of the
	 * single request in flight, -1 when none.
	 */
	private int failoverSign = 0;
	private int currentLoadingSDK = -1;

	public MenueAdLayout(Context context) {
		super(context);
		init();
	}

	public MenueAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * If the package lookup fails, init returns before the AdManager exists, so no ad is ever
	 * requested.
	 */
	private void init() {
		isLive = true;
		PackageManager manager = getContext().getPackageManager();
		try {
			applicationInfo = manager.getApplicationInfo(getContext()
					.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "GetApplicationInfo Exception " + e.toString());
			return;
		}
		LayoutParams paramsMenueAdView = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(paramsMenueAdView);

		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {

			@Override
			public void initFinish() {
				// Loads the first ad, restarts the timer, then starts rotation with the manager's
				// flush time.
				adLoading = true;
				// On Load Finish
				handler.sendEmptyMessage(RANDOM_SDK);
				changeT2 = System.currentTimeMillis();
				changeT1 = changeT2;
				changeInterval = adManager.getFlushTime();

				initChangeThread();
			}

			@Override
			public void initFailed() {
				// Loads one ad without starting the change thread, so ads never rotate after this
				// path.
				adLoading = true;
				// AllFailed
				handler.sendEmptyMessage(RANDOM_SDK);
			}

		};
		adManager = AdManager.getAdManager(getContext(), adManagerListener);
		adManager.getHeadFile();
	}

	private void randomSDK() {
		// Each rotation starts a new chain of failovers.
		failoverSign = 0;
		SDKBean sdkBean = adManager.randomSDK();
		directSDK(sdkBean);
	}

	private void failover(SDKBean sdkBean) {
		// Here sdkBean is the current SDKBean.
		
		// Loading ends here, unless a failover target loads or a simultaneous batch still waits.
		adLoading = false;
		// Check Total fail
		try {
			// A chain ends either here or when a bean has failover code 0.
			if (failoverSign >= MAX_FAILOVER) {
				Log.e(TAG, "Failover over " + MAX_FAILOVER + ".Stop failover.");
			} else {

				ConnectivityManager nw = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netinfo = nw.getActiveNetworkInfo();
				// Without an active network nothing loads and adLoading stays false, so the timer
				// runs and a fresh random pick follows after the interval.
				if (netinfo != null && netinfo.isAvailable()) {

					// In a simultaneous batch of n views the first n-1 failures only count; with n
					// = 2, the first failure sets the count to 1 and the second falls through to
					// failover.
					if (!simultaneousLoading || simultaneousFailedSign >= simultaneous.size() - 1) {
						for (SDKBean bean : adManager.getSdkList()) {
							// Matched by SDK code; when no bean matches, nothing loads and
							// failoverSign is unchanged, but the batch state below is still reset.
							if (bean.getSdkCode() == sdkBean.getFailover()) {
								failoverSign++;

								Log.e(TAG, "failover " + bean.getSdkCode());
								directSDK(bean);
								break;
							}
						}
						
						simultaneousFailedSign = 0;
						simultaneousLoading = false;
						
						
					} else {
						simultaneousFailedSign++;
						adLoading = true;
					}

				}

			}
		} catch (SecurityException se) {
			// getActiveNetworkInfo throws this without network-state permission; the chain then
			// ends with adLoading false.
			Log.i(TAG, se.toString());
		}

		
	}

	private void receiveAdView(SDKBean sdkBean) {
		// Here sdkBean is the SDKBean used for the request.
		
		if(simultaneousLoading){
			// Simulcast request
			
			
			for(int sdkCode : simultaneous){
				// The winning SDK's view becomes currentView; the other batch members are stopped.
				if(sdkBean.getSdkCode() != sdkCode)
					stopSDK(sdkCode);
				else{
					View tmpView = getSDKView(sdkCode);
					if(tmpView!=null)
						currentView = tmpView;
				}

			}
			int childCount = getChildCount();
			// Walks backwards so removeViewAt does not shift the indices still to visit.
			for(int c=childCount-1;c>=0;c--){
				View tmpView = getChildAt(c);
				if(tmpView instanceof ApkExchangeView){
					((ApkExchangeView)tmpView).onDestroy();
				}
				if(tmpView != currentView)
					removeViewAt(c);
			}
			
			// A success ends the batch and the failover chain.
			simultaneousLoading = false;
			adLoading = false;
			currentLoadingSDK = -1;
			failoverSign = 0;
			simultaneousFailedSign = 0;
			
		}else{
			// Single request
			int childCount = getChildCount();
			// Only the view that just loaded stays; any older ads, and views from failed attempts,
			// are removed here.
			for(int c=childCount-1;c>=0;c--){
				View tmpView = getChildAt(c);
				if(tmpView instanceof ApkExchangeView && tmpView != currentView){
					((ApkExchangeView)tmpView).onDestroy();
				}
				if(tmpView != currentView)
					removeViewAt(c);
			}
			adLoading = false;
			currentLoadingSDK = -1;
			
		}
		
        
	}

	/**
	 * Only Admob and MoPub bridges can be stopped; other codes are ignored.
	 */
	private void stopSDK(int sdkCode) {
		switch (sdkCode) {
		case SDKList.ADMOB_AD:
			if (admobBridge != null)
				admobBridge.stop();
			break;
		case SDKList.MOPUB_AD:
			if (moPubBridge != null)
				moPubBridge.stop();
			break;
		}
	}
	
	/**
	 * Returns null for other codes or a missing bridge, and the caller then keeps the previous
	 * currentView.
	 */
	private View getSDKView(int sdkCode) {
		View view = null;
		switch (sdkCode) {
		case SDKList.ADMOB_AD:
			if (admobBridge != null)
				view = admobBridge.getCurrentAdView();
			break;
		case SDKList.MOPUB_AD:
			if (moPubBridge != null)
				view = moPubBridge.getCurrentMoPubView();
			break;
		}
		return view;
	}

	/**
	 * The previous ad stays a child until a new one reports success in receiveAdView.
	 */
	private void directSDK(SDKBean sdkBean) {

		int adType = sdkBean.getSdkCode();
		
		adLoading = true;
		changeT2 = System.currentTimeMillis();
		changeT1 = changeT2;
		
		// If set simulcast request type and this ad is set simulcast request
		if(adManager.isHaveSimultaneousList() && sdkBean.isSimultaneous()){
			simultaneousRequest();
		}else{
			currentLoadingSDK = adType;
			switch (adType) {
			case SDKList.HOUSE_AD:
				currentView = createHouseAd(sdkBean);
				break;
			case SDKList.APK_EXCHANGE:
				currentView = createApkExchange(sdkBean);
				break;
			case SDKList.ADMOB_AD:
				currentView = createAdmob(sdkBean);
				break;
			case SDKList.MOPUB_AD:
				currentView = createMopub(sdkBean);
				break;
			// Unknown SDK codes fall back to a house ad.
			default:
				currentView = createHouseAd(sdkBean);
				break;
			}
			addView(currentView);
		}
		
	}
	
	/**
	 * Codes of the views in the current batch; only Admob and MoPub entries are requested, and
	 * each bridge field keeps just the last one created.
	 */
	private ArrayList<Integer> simultaneous = new ArrayList<Integer>();
	private boolean simultaneousLoading = false;
	/**
	 * Failures seen so far in the current batch.
	 */
	private int simultaneousFailedSign = 0;
	
	private void simultaneousRequest() {
		simultaneousLoading = true;
		
		ArrayList<SDKBean> simultaneousList = adManager.getSimultaneousList();

		simultaneous.clear();
		
		for(SDKBean bean : simultaneousList){
			int adType = bean.getSdkCode();
			switch(adType){
			case SDKList.ADMOB_AD:
				addView(createAdmob(bean));
				simultaneous.add(SDKList.ADMOB_AD);
				break;
			case SDKList.MOPUB_AD:
				addView(createMopub(bean));
				simultaneous.add(SDKList.MOPUB_AD);
				break;
			}
		}
	}

	/**
	 * Each create method replaces its bridge field, builds the view and hooks callbacks that post
	 * to the handler and call the layout listener directly.
	 */
	private View createHouseAd(final SDKBean sdkBean) {
		MenueLog.i("Loading houseAd....");
		houseAdBridge = new HouseAdBridge(sdkBean);
		MenueAdView adView = houseAdBridge.getMenueAdView(getContext());
		houseAdBridge.setAdListener(new MenueADListener() {

			@Override
			public void onClickAd() {
			}

			@Override
			public void onFailedToReceiveAd(Exception ex) {
				Log.e(TAG, "HouseAd onFailedToReceive");
				// Failover code 0 means no fallback, so loading just ends and the timer restarts.
				if (sdkBean.getFailover() != 0) {
					// The bean travels with the message so failover can read its failover code and
					// receiveAdView its SDK code.
					Message msg = new Message();
					msg.what = FAILOVER_SDK;
					msg.obj = sdkBean;
					handler.sendMessage(msg);
				} else {
					adLoading = false;
				}

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onFailedToReceiveAd(SDKList.HOUSE_AD);
					}
				}
			}

			@Override
			public void onReceiveAd() {
				Log.i(TAG, "HouseAd onReceiveAd");
				Message msg = new Message();
				msg.what = RECEIVE_AD;
				msg.obj = sdkBean;
				handler.sendMessage(msg);

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onReceiveAd(SDKList.HOUSE_AD);
					}
				}
			}

		});
		return adView;
	}

	private View createApkExchange(final SDKBean sdkBean) {
		MenueLog.i("Loading ApkExchange....");
		apkExchangeBridge = new ApkExchangeBridge(sdkBean);
		ApkExchangeView apkExchangeView = apkExchangeBridge
				.getApkExchange(getContext());
		apkExchangeBridge.setApkExchangeListener(new ApkExchangeListener() {

			@Override
			public void onClickApkExchange(ApkExchangeView arg0) {
			}

			@Override
			public void onFailedToReceiveApkExchange(ApkExchangeView arg0) {
				Log.e(TAG, "APKExchange onFailedToReceive");
				// Same flow as the house ad: fall back if a failover code is set, else end
				// loading.
				if (sdkBean.getFailover() != 0) {
					Message msg = new Message();
					msg.what = FAILOVER_SDK;
					msg.obj = sdkBean;
					handler.sendMessage(msg);
				} else {
					adLoading = false;
				}

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onFailedToReceiveAd(SDKList.APK_EXCHANGE);
					}
				}
			}

			@Override
			public void onReceiveApkExchange(ApkExchangeView arg0) {
				Log.i(TAG, "APKExchange onReceiveAd");
				Message msg = new Message();
				msg.what = RECEIVE_AD;
				msg.obj = sdkBean;
				handler.sendMessage(msg);

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onReceiveAd(SDKList.APK_EXCHANGE);
					}
				}
			}

		});
		return apkExchangeView;
	}

	private View createAdmob(final SDKBean sdkBean) {
		MenueLog.i("Loading Admob....");
		// A missing ID is only logged; the view is still built with a null or empty ID.
		String admobID = applicationInfo.metaData == null ? null : applicationInfo.metaData
				.getString("ADMOB_PUBLISHER_ID");
		if (admobID == null || admobID.equals("")) {
			Log.e(TAG, "Can't found ADMOB_PUBLISHER_ID meta");
		}
		admobBridge = new AdmobBridge(sdkBean);
		// The cast throws ClassCastException unless the layout's context is an Activity.
		AdView admobAdView = admobBridge.createAdmobView((Activity) getContext(), AdSize.BANNER, admobID);

		admobBridge.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				Log.e(TAG, "Admob onFailedToReceive");
				// Same flow as the house ad: fall back if a failover code is set, else end
				// loading.
				if (sdkBean.getFailover() != 0) {
					Message msg = new Message();
					msg.what = FAILOVER_SDK;
					msg.obj = sdkBean;
					handler.sendMessage(msg);
				} else {
					adLoading = false;
				}

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onFailedToReceiveAd(SDKList.ADMOB_AD);
					}
				}
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onPresentScreen(Ad arg0) {
			}

			@Override
			public void onReceiveAd(Ad arg0) {
				Log.i(TAG, "Admob onReceiveAd");
				Message msg = new Message();
				msg.what = RECEIVE_AD;
				msg.obj = sdkBean;
				handler.sendMessage(msg);

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onReceiveAd(SDKList.ADMOB_AD);
					}
				}
			}

		});
		return admobAdView;
	}

	private View createMopub(final SDKBean sdkBean) {
		MenueLog.i("Loading Mopub....");
		String mopubID = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString("MOPUB_ADID");
		if (mopubID == null || mopubID.equals("")) {
			Log.e(TAG, "Can't found MOPUB_ADID meta");
		}

		moPubBridge = new MoPubBridge(sdkBean);
		// A missing ID is only logged; the view is still built with a null or empty ID.
		MoPubView mopubView = moPubBridge.createMoPubView(getContext(), mopubID);

		moPubBridge.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {

			@Override
			public void OnAdFailed(MoPubView m) {
				Log.e(TAG, "Mopub onFailedToReceive");
				if (sdkBean.getFailover() != 0) {
					Message msg = new Message();
					msg.what = FAILOVER_SDK;
					msg.obj = sdkBean;
					handler.sendMessage(msg);
				} else {
					adLoading = false;
				}

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onFailedToReceiveAd(SDKList.MOPUB_AD);
					}
				}

			}

		});

		moPubBridge.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {

			@Override
			public void OnAdLoaded(MoPubView m) {
				Log.i(TAG, "Mopub onReceiveAd");
				Message msg = new Message();
				msg.what = RECEIVE_AD;
				msg.obj = sdkBean;
				handler.sendMessage(msg);

				synchronized (adListenerLock) {
					if (menueAdLayoutListener != null) {
						menueAdLayoutListener.onReceiveAd(SDKList.MOPUB_AD);
					}
				}
			}

		});

		// Close events are ignored.
		moPubBridge.setOnAdClosedListener(new MoPubView.OnAdClosedListener() {

			@Override
			public void OnAdClosed(MoPubView m) {
			}

		});

		return mopubView;
	}

	/**
	 * At most one polling thread runs; a second call while it is alive does nothing.
	 */
	private void initChangeThread() {
		if(changeInterval == 0){
			return;
		}
		if (changeThread == null || !changeThread.isAlive()) {
			if(changeInterval < 10) {
				changeInterval = 10;
			}

			changeT1 = System.currentTimeMillis();
			changeThread = new Thread() {
				public void run() {
					// Polls every 500 ms until onDestroy; with an interval of 20, an ad that
					// finishes loading at time t triggers a post by about t + 20.5 s.
					while (isLive) {
						changeT2 = System.currentTimeMillis();
						if (changeT2 - changeT1 > changeInterval * 1000
								&& !isPause) {
							handler.sendEmptyMessage(RANDOM_SDK);
						}
						// Keeps the timer pinned to now while loading, so the interval counts from
						// the end of a load.
						if (adLoading) {
							changeT1 = changeT2;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};

			changeThread.start();
		}
	}

	/**
	 * May be called at any time; a null listener silences the callbacks.
	 */
	public void setMenueAdLayoutListener(
			MenueAdLayoutListener menueAdLayoutListener) {
		synchronized (adListenerLock) {
			this.menueAdLayoutListener = menueAdLayoutListener;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			isPause = false;
		} else {
			isPause = true;
		}
	}

	/**
	 * Stops the polling thread within one 500 ms tick and makes the handler drop messages; bridges
	 * and views are left in place.
	 */
	public void onDestroy() {
		synchronized (adListenerLock) {
			menueAdLayoutListener = null;
		}
		isLive = false;
	}

}
