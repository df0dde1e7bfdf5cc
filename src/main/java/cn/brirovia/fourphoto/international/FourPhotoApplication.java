/*
 * Holds state shared by the activities: the URI of the current photo, the display size measured
 * once at startup, and a SettingBean created on first use.
 */
package cn.brirovia.fourphoto.international;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

/**
 * 保存用户设置
 * 
 * 
 */
public class FourPhotoApplication extends Application{
    
    private Uri uri;
    
    /** 数组第一个元素为宽，第二个为高 */
    private int[] windowSize = new int[2];
    
    private SettingBean sb;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay(); 
    	// The larger side is stored first, so a 480x800 portrait display gives {800, 480}; index 0
    	// is the long side in either orientation.
    	if(display.getWidth() > display.getHeight()){
    		windowSize[0] = display.getWidth();
    		windowSize[1] = display.getHeight();
    	}else{
    		windowSize[0] = display.getHeight();
    		windowSize[1] = display.getWidth();
    	}
    }
    
    /**
     * 获取当前窗口的宽来和高
     * @return 大小为2的数组，0下标为宽，1下标为高
     */
    public int[] getWindowSize(){
    	// Returns the stored array itself, so a caller writing into it changes it for everyone.
    	return windowSize;
    }
    
    
    /**
     * 获取用户配置选项
     * @return 用户配置选项
     */
    public SettingBean getSettingBean(){
    	// Created on first request with the two-stacked layout as default and reused afterwards.
    	if(sb == null){
    		sb = SettingBean.getInstance("on", 500, new SettingBean.ComposeLayout(SettingBean.ComposeLayout.TWO_STACKED));//组合两张
    	}
    	return sb;
    }
	
	/**
	 * 设置当前照片地址
	 * @param uri
	 */
	 public void setUri(Uri uri) {
		// null means no current photo; ComposePhotoActivity sets it after the last image is
		// deleted.
		this.uri = uri;
	}
	
	/**
	 * 获取当前照片地址
	 * @return Uri
	 */
	public Uri getUri() {
		return uri;
	}
}
