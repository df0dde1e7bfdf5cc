package cn.brirovia.fourphoto.btn;

/**
 * Receives the presses of a CustomButton.
 */
public interface CustomButtonListener {

	/**
	 * Called on each press of a CustomButton.
	 * @param id The button's view id.
	 * @param count How many times the button has been pressed, this press included.
	 * @return true when the press was handled.
	 */
	boolean OnTouchDown(int id, int count);
}
