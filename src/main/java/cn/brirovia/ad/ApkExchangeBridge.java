/*
 * Builds an ApkExchangeView that fills its parent's width, relays its receive, fail and click
 * callbacks to the listener given by setApkExchangeListener, and starts a 30-second timer against
 * it. An answer from the view sets isDied and cancels the timer. If the timer expires first and a
 * listener is set, the timeout reports failure on the main thread and then sets timeOut, after
 * which later view callbacks are dropped. The listener should be set before those 30 seconds run
 * out, because the timeout sends nothing while it is null.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;

import fm.menue.apk.exchange.ApkExchangeListener;
import fm.menue.apk.exchange.ApkExchangeView;

import java.util.Timer;
import java.util.TimerTask;

public class ApkExchangeBridge {

	private SDKBean sdkBean;
	private ApkExchangeListener adListener;
	private Timer timer;


	private ApkExchangeView apkExchangeView;
	/**
	 * Set only by destroy(); once true, every relayed callback is suppressed.
	 */
	private boolean timeOut = false;
	private boolean isDied = false;

	public ApkExchangeBridge(SDKBean sdkBean){
		this.sdkBean = sdkBean;
	}

	public ApkExchangeView getApkExchange(Context context) {
		// 创建一个广告view(实际上是一个ViewGroup)
		apkExchangeView = new ApkExchangeView(context);
		// 创建一个相对布局容器的参数
		RelativeLayout.LayoutParams apkLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 为广告view设置布局参数
		apkExchangeView.setLayoutParams(apkLayoutParams);
		apkExchangeView.setInterval(0);
		apkExchangeView.setApkExchangeListener(new ApkExchangeListener() {

			@Override
			public void onFailedToReceiveApkExchange(ApkExchangeView arg0) {
				if (!timeOut && adListener != null) {
					adListener.onFailedToReceiveApkExchange(arg0);
				}
				// Set even when nothing was forwarded, so a timeout already posted to the main
				// thread finds isDied and stays silent.
				isDied = true;
				timer.cancel();
			}

			@Override
			public void onReceiveApkExchange(ApkExchangeView arg0) {
				if (!timeOut && adListener != null) {
					adListener.onReceiveApkExchange(arg0);
				}
				isDied = true;
				timer.cancel();
			}

			@Override
			public void onClickApkExchange(ApkExchangeView arg0) {
				if(timeOut)return;
				if (adListener != null) {
					adListener.onClickApkExchange(arg0);
				}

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
		timer.schedule(task, 30000);
		return apkExchangeView;
	}
	public void setApkExchangeListener(ApkExchangeListener adListener){
		this.adListener = adListener;
	}

	public View getCurrentApkExchange() {
		return apkExchangeView;
	}
	/**
	 * Runs on the main thread, so onDestroy() below is called from that thread.
	 */
	private void timeOut(){
		if(adListener!=null&&!isDied){
			adListener.onFailedToReceiveApkExchange(apkExchangeView);
			destroy();
		}
	}
	private void destroy(){
		timeOut = true;
		// The view is torn down only on the timeout path; a view that answered is left to the
		// caller.
		apkExchangeView.onDestroy();
		adListener = null;
	}
	public SDKBean getSdkBean() {
		return sdkBean;
	}
}
