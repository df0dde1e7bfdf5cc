package cn.brirovia.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.util.MenueLog;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps an AdMob banner and relays its callbacks to adListener. A 30-second timer turns a missing
 * answer into one NO_FILL failure, and SDK callbacks after that are dropped.
 */
public class AdmobBridge {
	private AdView admobAdView;
	private SDKBean sdkBean;
	private AdListener adListener;
	private Timer timer;
	private final String TAG = "MenueAd";
	private boolean timeOut = false;
	private boolean isDied = false;


	public AdmobBridge(SDKBean sdkBean ) {
		this.sdkBean = sdkBean;
		
	}
	public  AdView createAdmobView(Activity context,final AdSize adSize,
			final String adUnitId) {
		// Create an ad.
		admobAdView = new AdView(context, adSize, adUnitId);
		// Initiate a generic request to load it with an ad.
		AdRequest admobReq = new AdRequest();
		admobAdView.loadAd(admobReq);
		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onDismissScreen(Ad arg0) {
				if(timeOut)return;
				if (adListener != null) {
					adListener.onDismissScreen(arg0);
				}
			}
			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				if (!timeOut && adListener != null) {
					adListener.onFailedToReceiveAd(arg0, arg1);
					MenueLog.i(AdmobBridge.this.toString()+"onFailedToReceiveAd");
				}else{
					MenueLog.i(AdmobBridge.this.toString()+"onFailedToReceiveAd and timeOut");
				}
				// Either SDK answer ends the wait, so the timer never adds a second failure.
				isDied = true;
				timer.cancel();
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
				if(timeOut)return;
				if (adListener != null) {
					adListener.onLeaveApplication(arg0);
				}
			}

			@Override
			public void onPresentScreen(Ad arg0) {
				if(timeOut)return;
				if (adListener != null) {
					adListener.onPresentScreen(arg0);
				}

			}

			@Override
			public void onReceiveAd(Ad arg0) {
				if (!timeOut && adListener != null) {
					adListener.onReceiveAd(arg0);
					MenueLog.i(AdmobBridge.this.toString()+"onReceiveAd");
				}else{
					MenueLog.i(AdmobBridge.this.toString()+"onReceiveAd and timeOut");
				}
				isDied = true;
				timer.cancel();
			}
		});
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread ends here, and the timeout runs on the main thread, where the
				// SDK answers too.
				timer.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						timeOut();
					}
				});
			}
		};
		// 30000 ms: if neither onReceiveAd nor onFailedToReceiveAd has run by then, timeOut()
		// reports the failure itself.
		timer.schedule(task, 30000);
		return admobAdView;
	}
	public AdView getCurrentAdView(){
		return admobAdView;
	}
	public void setAdListener(AdListener adListener){
		this.adListener = adListener;
	}
	/**
	 * Runs on the main thread. The Ad passed on is null, and nothing is sent when there is no
	 * listener, the SDK already answered or the bridge was stopped.
	 */
	private void timeOut(){
		if(adListener!=null&&!isDied&&!timeOut){
			adListener.onFailedToReceiveAd(null, AdRequest.ErrorCode.NO_FILL);
			destroy();
		}
	}
	private void destroy(){
		timeOut = true;
		adListener = null;
	}
	/**
	 * Mutes SDK callbacks and the pending timeout.
	 */
	public void stop(){
		timeOut = true;
	}
	public SDKBean getSdkBean() {
		return sdkBean;
	}
}
