/*
 * Builds a MenueAdView that fills its parent's width and relays its receive, fail and click
 * callbacks to the listener from setAdListener unless timeOut is set. A 30-second timer hops to
 * the main thread to report failure if the view has not answered. isDied, set by either answer,
 * keeps the timeout silent; timeOut, set only when the timeout reports, mutes any later view
 * callbacks.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;

import java.util.Timer;
import java.util.TimerTask;

public class HouseAdBridge {

	private MenueAdView adView;
	private MenueADListener adListener;
	private Timer timer;
	private boolean timeOut = false;
	private boolean isDied = false;
	private SDKBean sdkBean;

	public HouseAdBridge(SDKBean sdkBean) {
		this.sdkBean = sdkBean;
	}

	public MenueAdView getMenueAdView(Context context) {
		adView = new MenueAdView(context);
		RelativeLayout.LayoutParams adViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewParamsMenueAdView);

		adView.setAdListener(new MenueADListener() {
			@Override
			public void onReceiveAd() {
				if (!timeOut && adListener != null) {
					adListener.onReceiveAd();
				}
				// Set whether or not the listener heard the answer, so a timeout already posted
				// finds isDied and sends nothing.
				isDied = true;
				timer.cancel();
			}

			@Override
			public void onFailedToReceiveAd(Exception e) {
				if (!timeOut && adListener != null) {
					adListener.onFailedToReceiveAd(e);
				}

				isDied = true;
				timer.cancel();
			}

			@Override
			public void onClickAd() {
				if (timeOut)
					return;
				if (adListener != null) {
					adListener.onClickAd();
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
		return adView;
	}

	public void setAdListener(MenueADListener adListener) {
		this.adListener = adListener;
	}
	public View getCurrentView(){
		return adView;
	}
	/**
	 * Runs on the main thread. It does nothing without a listener or after an answer.
	 */
	private void timeOut() {
		if (adListener != null && !isDied) {
			// The timeout failure carries an Exception with the message "Time out", which sets it
			// apart from failures passed on from the view.
			adListener.onFailedToReceiveAd(new Exception("Time out"));
			destroy();
		}
	}

	private void destroy() {
		timeOut = true;
		adListener = null;
	}
	public SDKBean getSdkBean() {
		return sdkBean;
	}
}
