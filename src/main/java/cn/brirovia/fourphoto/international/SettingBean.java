package cn.brirovia.fourphoto.international;

/**
 * <p><b>About SettingBean</b></p>
 * <p>
 * <pre>
 * Stand for the settings.
 *</pre>
 */
public class SettingBean {

	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static SettingBean sb;
	
	/**
	 * For each combination layout.
	 */
	public static class ComposeLayout {
		
		/**
		 * For each combination pattern:
		 */
		public static final int TWO_STACKED = 0; 
		/**
		 * Pattern values run from 0 to 4; TakePhotoActivity cycles through them with count % 5.
		 */
		public static final int TWO_SIDE_BY_SIDE = 1;
		public static final int FOUR_IN_A_ROW = 2;
		public static final int TWO_BY_TWO = 3;
		public static final int ONE_SINGLE = 4;
				
		private int layout;
		
		/**
		 * Construct a ComposeLayout with special pattern.
		 * @param layout The layout pattern.
		 */
		public ComposeLayout(int layout) {
			this.layout = layout;
		}
		
		
		/**
		 * Get the number of selected images.
		 * @return The number of all images that should be selected.
		 */
		public int getCount() {
			int count = 0;
			
	        // Patterns 0 and 1 take two images, 2 and 3 take four, 4 takes one; any other value
	        // gives 0.
	        switch (layout) {
	        
	        case TWO_STACKED:
	        	count = 2;
	        	break;
	        case TWO_SIDE_BY_SIDE:
	        	count = 2;
	        	break;
	        case TWO_BY_TWO:
	        	count = 4;
	        	break;
	        case FOUR_IN_A_ROW:
	        	count = 4;
	        	break;
	        case ONE_SINGLE:
	        	count = 1;
	        	break;
	        }
	        
			return count;
		}
		
		/**
		 * Get this combination pattern
		 * @return The pattern.
		 */
		public int getLayout() {
			return this.layout;
		}
		
		/**
		 * Set this combination pattern.
		 * @param layout This pattern.
		 */
		public void setLayout(int layout) {
			this.layout = layout;
		}

	}

	
	// Setting content
	private String flashlight;
	/**
	 * Milliseconds; TakePhotoActivity sets 500, 1000 or 3000.
	 */
	private int timeSpace;
	private ComposeLayout layout;    
	
	/**
	 * SettingBean is singleton.
	 * @param flashlight
	 * @param timeSpace
	 * @param layout
	 */
    private SettingBean(String flashlight, int timeSpace,
			ComposeLayout layout) {
		super();
		this.flashlight = flashlight;
		this.timeSpace = timeSpace;
		this.layout = layout;
	}
	
    /**
     * Get SettingBean instance. 
     * @param flashlight The flashlight mode.
     * @param timeSpace Take photo time space.
     * @param layout Current combination mode.
     * @return The single instance of SettingBean.
     */
	public static SettingBean getInstance(String flashlight, int timeSpace,
			ComposeLayout layout) {
		// The arguments are only used on the first call; later calls ignore them and return the
		// existing instance unchanged.
		if (sb == null) {
			sb = new SettingBean(flashlight, timeSpace, layout);
		}
		return sb;
	}

	/**
	 * Get current flash mode.
	 * @return Current flash mode.
	 */
	public String getFlashlight() {
		return flashlight;
	}

	/**
	 * Set current flash mode.
	 * @param flashlight The flash mode.
	 */
	public void setFlashlight(String flashlight) {
		this.flashlight = flashlight;
	}
	
	/**
	 * Get current time space in milliseconds.
	 * @return Time space.
	 */
	public int getTimeSpace() {
		return timeSpace;
	}

	/**
	 * Set current time space in milliseconds.
	 * @param timeSpace The time space.
	 */
	public void setTimeSpace(int timeSpace) {
		this.timeSpace = timeSpace;
	}

	/**
	 * Get current layout.
	 */
	public ComposeLayout getLayout() {
		return layout;
	}

	/**
	 * Set current layout.
	 */
	public void setLayout(ComposeLayout layout) {
		this.layout = layout;
	}
}
