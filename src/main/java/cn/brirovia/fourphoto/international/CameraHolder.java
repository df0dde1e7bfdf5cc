/*
 * Keeps one shared camera for the process behind a lazily created singleton. Callers open the
 * camera through it and release it afterwards, so open can connect again later.
 */
package cn.brirovia.fourphoto.international;

import android.hardware.Camera;
import android.util.Log;

/**
 * 相机持有类，用于管理相机 单例模式
 * 
 */
public class CameraHolder {
	private static final String TAG = "CameraHolder";
	private static CameraHolder sHolder;// 单例
	private Camera mCamera;// 相机

	private CameraHolder() {
	}

	/**
	 * 静态工厂
	 * 
	 * @return :CameraHolder 相机持有类
	 */
	public static synchronized CameraHolder instance() {
		return sHolder == null ? sHolder = new CameraHolder() : sHolder;
	}

	/**
	 * 打开相机
	 * 
	 * @return Camera
	 * @throws CameraException
	 *             相机异常
	 */
	public synchronized Camera open() throws CameraException {
		// Returns null instead of a second handle while a camera is already held, so callers must
		// check for null.
		if (mCamera != null)
			return null;
		try {
			this.mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "fail to connect Camera", e);
			throw new CameraException(e);
		}
		return this.mCamera;
	}

	/**
	 * 释放相机
	 * 
	 * @throws Exception
	 *             相机释放异常
	 */
	public synchronized void releaseCamera() throws Exception {
		// Expects a camera from an earlier successful open. The field is cleared afterwards so the
		// next open connects again.
		this.mCamera.release();
		this.mCamera = null;
	}
}
