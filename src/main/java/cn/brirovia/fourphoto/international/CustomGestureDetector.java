/*
 * Turns horizontal flings into previous/next callbacks: onFling checks the horizontal distance and
 * speed and calls endOfFling on the listener given to the constructor.
 */
package cn.brirovia.fourphoto.international;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 
 * 获取用户手势的类
 *
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private CustomGestureListener cgl;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public CustomGestureDetector(CustomGestureListener cgl) {
		this.cgl = cgl;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling must cover over 120 pixels and exceed 200 px/s horizontally; a fast drag from x
		// = 400 to x = 250 reports NEXT, the reverse reports PREVIOUS, and vertical motion reports
		// nothing.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			cgl.endOfFling(CustomGestureListener.NEXT);
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			cgl.endOfFling(CustomGestureListener.PREVIOUS);
		} 
		// The fling counts as consumed even when neither direction matched.
		return true;
	}

	public interface CustomGestureListener {
		
		byte NEXT = 0x01;
		
		byte PREVIOUS = 0x00;
		
		void endOfFling(byte direction);

	}
}
