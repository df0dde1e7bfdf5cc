/*
 * Wraps creation of a MoPubView with a 30-second deadline and forwards its load, fail and close
 * events to listeners set by the caller. createMoPubView starts loading, installs SDK callbacks
 * that check the timeOut flag, and schedules a timer. The listener fields are read when each
 * callback fires, so the setters may be called after createMoPubView. If neither load nor failure
 * arrives first, timeOut reports a failure once and destroys the view.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.util.MenueLog;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.OnAdClosedListener;
import com.mopub.mobileads.MoPubView.OnAdFailedListener;
import com.mopub.mobileads.MoPubView.OnAdLoadedListener;

import java.util.Timer;
import java.util.TimerTask;

public class MoPubBridge {
	
	private SDKBean sdkBean;
	private MoPubView mopubView;
	/**
	 * Set by destroy or stop, and it suppresses any further forwarding of SDK events.
	 */
	private boolean timeOut = false;
	/**
	 * Set once the SDK has answered with a load or a failure, so a late timeout does nothing.
	 */
	private boolean isDied = false;
	
	public MoPubBridge(SDKBean bean) {
		this.sdkBean = bean;
	}
	
	private Timer timer;
	public MoPubView createMoPubView(Context context,String mopubID){
    	mopubView = new MoPubView(context);
		RelativeLayout.LayoutParams paramsMoPubView = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
		mopubView.setLayoutParams(paramsMoPubView);
		mopubView.setAdUnitId(mopubID);
		mopubView.loadAd();
    	mopubView.setReFlush(false);
    	mopubView.setOnAdFailedListener(new OnAdFailedListener() {
			
			@Override
			public void OnAdFailed(MoPubView view) {
				if(!timeOut&&MoPubBridge.this.onAdFailedListener!=null){
					MoPubBridge.this.onAdFailedListener.OnAdFailed(view);
				}else{
					MenueLog.i(MoPubBridge.this.toString()+"OnAdFailed and timeOut");
				}
				isDied = true;
				// Cancelling the timer stops a timeout from being scheduled after the SDK has
				// answered.
				timer.cancel();
			}
		});
    	mopubView.setOnAdLoadedListener(new OnAdLoadedListener() {
			
			@Override
			public void OnAdLoaded(MoPubView view) {
				if(!timeOut&&onAdLoadedListener!=null){
					onAdLoadedListener.OnAdLoaded(view);
				}else{
					MenueLog.i(MoPubBridge.this.toString()+"OnAdLoaded and timeOut");
				}
				isDied = true;
				timer.cancel();
			}
		});
    	mopubView.setOnAdClosedListener(new OnAdClosedListener() {
			
			@Override
			public void OnAdClosed(MoPubView view) {
				if(!timeOut&&onAdClosedListener!=null){
					onAdClosedListener.OnAdClosed(view);
				}
			}
		});
    	// Report a failure if no ad has loaded or failed within 30 seconds
    	timer = new Timer();
    	TimerTask timerTask = new TimerTask() {
			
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
		timer.schedule(timerTask, 30000);
    	return mopubView;
    }

	public MoPubView getCurrentMoPubView(){
		return mopubView;
	}
	

    private OnAdFailedListener onAdFailedListener;
    private OnAdLoadedListener onAdLoadedListener;
    private OnAdClosedListener onAdClosedListener;
	public void setOnAdFailedListener(OnAdFailedListener listener){
	    onAdFailedListener = listener;
	}
	
	public void setOnAdLoadedListener(OnAdLoadedListener listener){
		onAdLoadedListener = listener;
	}
	
	public void setOnAdClosedListener(OnAdClosedListener listener){
		onAdClosedListener= listener;
	}
	
	private void timeOut(){
		// isDied is checked again because an SDK answer can arrive between the timer firing and
		// this posted runnable running.
		if(onAdFailedListener!=null&&!isDied&&!timeOut){
			onAdFailedListener.OnAdFailed(mopubView);
			destroy();
		}
	}
	
	private void destroy(){
		timeOut = true;
		mopubView.destroy();
		onAdLoadedListener = null;
		onAdFailedListener = null;
		onAdClosedListener = null;
	}
	
	/**
	 * Only silences forwarding; the view stays alive, and a later timeout does nothing because
	 * timeOut is already true.
	 */
	public void stop(){
		timeOut = true;
	}
	
	
	public SDKBean getSdkBean() {
		return sdkBean;
	}

}
