/*
 * Fetches one house ad from an ad server and shows it as a full-width strip, then handles taps on
 * it. When the window first becomes visible, httpListener posts the device language and app id on
 * a background thread. finishHttpConnection decodes the reply with HouseAdDecode and hands the
 * MenueAd to setAdData, which goes through the handler so that views are built on the thread that
 * created this view. The handler builds either an icon-and-text row or a banner image, replaces
 * the children, records currentAd and notifies the listener. A tap opens the ad's link and sends a
 * click record on another thread.
 */
package cn.brirovia.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brirovia.ad.content.BannerAd;
import cn.brirovia.ad.content.IconTextAd;
import cn.brirovia.ad.content.MenueAd;
import cn.brirovia.ad.decode.HouseAdDecode;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.http.HttpListener;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class MenueAdView extends RelativeLayout implements android.view.View.OnClickListener{

	/**
	 * Used when inflated from layout XML; both constructors run initView, so scale, language and
	 * appID are ready before any fetch.
	 */
	MenueAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	MenueAdView(Context context) {
		super(context);
		initView();
	}
	
	private final String TAG = "MenueAd";
	public static final int CLICK_ACTION_TYPE = 2;
	/**
	 * Screen density from initView, used as the divisor when shrinking bitmap densities.
	 */
	private float scale = 1.0f;
	private MenueAd currentAd = null;
	/**
	 * Guards adListener, because setAdListener and the HTTP callbacks may run on different
	 * threads.
	 */
	final private Object adListenerLock = new Object();
	private MenueADListener adListener = null;
	/**
	 * Becomes true once an ad view has been added; until then every time the window becomes
	 * visible, another fetch starts.
	 */
	private boolean initAd = false;
	private String language;
	/**
	 * Read from manifest meta-data, and stays 0 when the package lookup fails or the key is
	 * absent.
	 */
	private int appID;
	
	private static final byte UPDATE_AD = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so UI
	 * changes run there even though setAdData is called from the HTTP thread.
	 */
	private Handler handler = new Handler () {
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_AD) {
				MenueAd tempAd = (MenueAd)msg.obj;
				
				int type = tempAd.getAdType();
				// currentAd and onReceiveAd sit inside the try here, so an exception thrown by the
				// listener's onReceiveAd is also reported as onFailedToReceiveAd.
				if(type == IconTextAd.ICONTEXT_AD_TYPE) {
					try {
						View view = createIconTextAd((IconTextAd)tempAd);
						if(view != null) {
							displayView(view);
							initAd = true;
						}
						// currentAd is updated even when no view was produced, so taps use the new
						// ad's link.
						currentAd = tempAd;
						synchronized(adListenerLock) {
							if(adListener != null)
								adListener.onReceiveAd();
						}
					} catch(Exception e) {
						Log.e(TAG, e.toString());
						if(adListener != null)
							adListener.onFailedToReceiveAd(e);
					}
					
				}
				else if(type == BannerAd.BANNER_AD_TYPE) {
					try {
						View view = createBannerAd((BannerAd)tempAd);
						if(view != null) {
							displayView(view);
							initAd = true;
						}
					} catch(Exception e) {
						Log.e(TAG, e.toString());
						if(adListener != null)
							adListener.onFailedToReceiveAd(e);
						// Returning here keeps the previous currentAd and skips onReceiveAd.
						return;
					}
					
					currentAd = tempAd;
					synchronized(adListenerLock) {
						if(adListener != null)
							adListener.onReceiveAd();
					}
				}
			}
		}
	};
	
	private void initView() {
		// For example, this is 2.0 on an xhdpi screen, and it is used to halve bitmap densities.
		scale = getContext().getResources().getDisplayMetrics().density;
		setBackgroundColor(0xbf22202f);
		
        RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        setLayoutParams(paramsMenueAdView);
        
        // Two-letter ISO code sent with the ad request; "en" is used when the locale gives none.
        language = getContext().getResources().getConfiguration().locale.getLanguage();
        if(language == null || language.length() == 0) {
        	language = "en";
        }

		PackageManager packageManager = getContext().getPackageManager();
        ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "GetApplicationInfo Exception " + e.toString());
			// Returning here leaves appID at 0, and the request still goes out with that value.
			return;
		}
		
		if(applicationInfo != null && applicationInfo.metaData != null) {
			// Bundle.getInt yields 0 when the key is missing or holds a non-int value, which is
			// why the check is <= 0.
			appID = applicationInfo.metaData.getInt("MENUE_APPID");
			if(appID <= 0) {
				Log.e(TAG, "Get MENUE_APPID failed");
			}
		} else {
			Log.e(TAG, "Can't found meta-data");
		}
	}
	
	private View createIconTextAd(IconTextAd iconTextAd) {
		
		
		// Fixed ids exist only so the RelativeLayout rules below can refer to sibling views inside
		// this row.
		final int iconID = 0x00000011;		
		final int downloadID = 0x00000012;
		final int tID = 0x00000013;
					
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams paramsRelativeLayout = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(paramsRelativeLayout);
		
		LinearLayout linearLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams paramsLinearLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(paramsLinearLayout);

        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ImageView icon = new ImageView(getContext());
        icon.setId(iconID);
        icon.setPadding(8, 2, 3, 2);
        icon.setLayoutParams(paramsIcon);
        // If the icon bytes cannot be decoded, this returns null, the density call throws, and the
        // handler reports the failure to the listener.
        Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconTextAd.getIconData(), 0, 
        		iconTextAd.getIconData().length);
        // Lower the bitmap density by the screen scale so it is drawn larger
        int iconDensity = (int)(iconBitmap.getDensity() / scale);
        iconBitmap.setDensity(iconDensity);
        
		icon.setImageBitmap(iconBitmap);
		linearLayout.addView(icon);
		
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView t = new TextView(getContext());
        t.setId(tID);
        t.setTextColor(ColorStateList.valueOf(0xffffffff));
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setMaxLines(3);
        t.setTextSize(14);
        t.setPadding(3, 2, 3, 2);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(paramsText);
        t.setText(iconTextAd.getText());
        linearLayout.addView(t);
        
        ImageView downloadIcon = new ImageView(getContext());
        downloadIcon.setId(downloadID);
		Bitmap downloadpng = getImageFromAssetFile("menue_ad_download.png");
		int downDensity = (int)(downloadpng.getDensity() / scale);
		downloadpng.setDensity(downDensity);
		downloadIcon.setImageBitmap(downloadpng);
		RelativeLayout.LayoutParams paramsIconDownloadIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsIconDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// RelativeLayout treats any non-zero subject as true, so -1 turns the rule on.
		paramsIconDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		downloadIcon.setPadding(8, 2, 5, 0);
		
		RelativeLayout.LayoutParams paramsIconLinearLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsIconLinearLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchoring the icon-and-text block left of the download image keeps long text from
        // running under it; the id is resolved when the layout runs, so this works even though the
        // image is added afterwards.
        paramsIconLinearLayout.addRule(RelativeLayout.LEFT_OF, downloadID);
        paramsIconLinearLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        relativeLayout.addView(linearLayout, paramsIconLinearLayout);
        relativeLayout.addView(downloadIcon, paramsIconDownloadIcon);
        
        return relativeLayout;
	}
	
	private View createBannerAd(BannerAd bannerAd) {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams paramsRelativeLayout = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(paramsRelativeLayout);
        
        ImageView banner = new ImageView(getContext());
        Bitmap iconBitmap = BitmapFactory.decodeByteArray(bannerAd.getBannerData(), 0, 
        		bannerAd.getBannerData().length);
        // For example, a 320 dpi bitmap with scale 2.0 becomes 160, so the system draws it twice
        // as large.
        int iconDensity = (int)(iconBitmap.getDensity() / scale);
        iconBitmap.setDensity(iconDensity);
		banner.setImageBitmap(iconBitmap);
		relativeLayout.addView(banner);
		
		return relativeLayout;
	}
	
	private void displayView(View view) {
		// Each update replaces the previous ad rather than stacking views.
		removeAllViews();

		addView(view);
	}

	/**
	 * Safe to call from any thread, because the work is queued to the handler.
	 */
	public void setAdData(MenueAd menueAd) {
		Message msg = new Message();
		msg.what = UPDATE_AD;
		msg.obj = menueAd;
		
		handler.sendMessage(msg);
	}
	
	public void setAdListener(MenueADListener l) {
		synchronized (adListenerLock) {
			adListener = l;
		}
	}	

	private Bitmap getImageFromAssetFile(String fileName)
	{
	    Bitmap image = null;
	    
	    try {
	    	// A name without a leading slash resolves against this class's package on the
	    	// classpath; on any exception the method returns null.
	    	InputStream is = this.getClass().getResourceAsStream(fileName);
	        image = BitmapFactory.decodeStream(is);
	        is.close();
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	    }
	    
	    return image;
	}
	
	@Override
	public void onClick(View v) {
		// Only taps on this view itself count, and they are ignored until an ad with a link has
		// arrived.
		if(v != this || currentAd == null 
				|| currentAd.getHref() == null)
			return;
		
		try {
			Uri uri = Uri.parse(currentAd.getHref());  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			// With no explicit component, the system picks whichever browsable activity handles
			// the URI.
			it.setComponent(null);
			getContext().startActivity(it);
		} catch(ActivityNotFoundException e) {
        	Log.e(TAG, e.toString());
        }
		// The listener hears about the click even when no activity could open the link.
		synchronized(adListenerLock) {
			if(adListener != null)
				adListener.onClickAd();
		}
		
		JSONObject jsonParam = new JSONObject();
        try {
			jsonParam.put("appId", String.valueOf(appID));
	        jsonParam.put("adId", currentAd.getAdId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
                
        final String url = "http://adserver.example/bbmf/application_clickRecord.action";
        // A null listener means the click-record response is not read.
        final HttpHandler httpHandler = new HttpHandler(url, jsonParam.toString(), null);
	    new Thread(httpHandler).start();		
	}
	
	private HttpListener httpListener = new HttpListener(){
        public void errorHttpConnection(Exception e){
        	synchronized(adListenerLock) {
        		if(adListener != null)
        			adListener.onFailedToReceiveAd(e);
        	}
        }
        
        // Empty data, a decode exception and a null MenueAd each end in onFailedToReceiveAd; only
        // a decoded ad reaches setAdData.
        public void finishHttpConnection(byte[] data){
        	boolean success = false;
        	
        	if(data == null || data.length == 0) {
        		errorHttpConnection(new Exception("Get Ad data is Failed"));
        		return;
        	}
        	
        	HouseAdDecode houseAd = new HouseAdDecode();
        	try {
        		success = houseAd.decodeData(data);
        	} catch(Exception e) {
        		Log.e(TAG, e.toString());
        	}
        	
        	if(!success) {
        		synchronized(adListenerLock) {
            		if(adListener != null)
            			adListener.onFailedToReceiveAd(new Exception("Decode ad data failed"));
            	}
        		return;
        	}
        	
        	MenueAd menueAdTemp = houseAd.getMenueAd();
        	if(menueAdTemp != null) {
        		setAdData(menueAdTemp);
        	} else {
        		if(adListener != null)
        			adListener.onFailedToReceiveAd(new Exception("MenueAd is null."));
        	}
        }
        // Passing this listener makes the HttpHandler report back through finishHttpConnection or
        // errorHttpConnection.
        public void startHttpConnection(){
        	JSONObject jsonParam = new JSONObject();
	        try {
	        	jsonParam.put("language", language);
				jsonParam.put("appId", String.valueOf(appID));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
            final String url = "http://adserver.example/bbmf/application_testHouseAd.action";
            final HttpHandler httpHandler = new HttpHandler(url, 
            		jsonParam.toString(), this);
    	    new Thread(httpHandler).start();
        }
	};
	
	@Override
	protected void onWindowVisibilityChanged (int visibility) {
		// A failed fetch leaves initAd false, so the next time the window becomes visible the
		// request is retried.
		if(visibility == View.VISIBLE && !initAd) {
			httpListener.startHttpConnection();
			setOnClickListener(this);
		}
	}
}
