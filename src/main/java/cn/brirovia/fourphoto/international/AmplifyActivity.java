package cn.brirovia.fourphoto.international;

import android.app.Activity;
import android.os.Bundle;

import com.mobclick.android.MobclickAgent;

/**
 * Shows the current photo zoomed, framed by the border whose drawable id comes in the extra "id".
 */
public class AmplifyActivity extends Activity {

	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No extra means the bare photo.
		id = getIntent().getIntExtra("id", -1);
		setContentView(R.layout.amplifyphoto);
	}

	/**
	 * @return The border's drawable id, or -1 for none.
	 */
	public int getId() {
		return id;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
