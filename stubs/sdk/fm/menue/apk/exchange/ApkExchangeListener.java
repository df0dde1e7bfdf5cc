// Stand-in for the APK exchange SDK (fm.menue.apk.exchange), which can't be had: its events.
package fm.menue.apk.exchange;

public interface ApkExchangeListener {
	void onReceiveApkExchange(ApkExchangeView view);
	void onFailedToReceiveApkExchange(ApkExchangeView view);
	void onClickApkExchange(ApkExchangeView view);
}
