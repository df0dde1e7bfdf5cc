// Stand-in for the APK exchange SDK (fm.menue.apk.exchange), which can't be had: there is no
// exchange here, so once shown the view answers, on the main thread, with its failure.
package fm.menue.apk.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class ApkExchangeView extends ViewGroup {
	private ApkExchangeListener listener;

	public ApkExchangeView(Context context) {
		super(context);
	}

	public void setInterval(int seconds) {
	}

	public void setApkExchangeListener(ApkExchangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveApkExchange(ApkExchangeView.this);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void onDestroy() {
		listener = null;
	}
}
