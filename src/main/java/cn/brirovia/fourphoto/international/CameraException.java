/*
 * Checked exception thrown when the camera cannot be opened, carrying the underlying runtime error
 * as its cause.
 */
package cn.brirovia.fourphoto.international;

/**
 * 	相机异常处理
 */
public class CameraException extends Exception {
	private static final long serialVersionUID = -4453804913829319918L;

	/**
	 *	空构造函数
	 */
	public CameraException(){
		super();
	}
	
	/**
	 * 参数为异常原因的构造函数
	 * @param cause 异常原因
	 */
	public CameraException(Throwable cause){
		super(cause);
	}
}
