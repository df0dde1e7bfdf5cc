// Stand-in for the MoPub SDK, which can't be had: there is no ad network here, so each load is
// answered, on the main thread, with OnAdFailed.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubView extends View {

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView m);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView m);
	}

	public interface OnAdClosedListener {
		void OnAdClosed(MoPubView m);
	}

	private OnAdFailedListener onAdFailedListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (onAdFailedListener != null)
					onAdFailedListener.OnAdFailed(MoPubView.this);
			}
		});
	}

	public void setReFlush(boolean reFlush) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		onAdFailedListener = listener;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void destroy() {
		onAdFailedListener = null;
	}
}
