package cn.brirovia.fourphoto.btn;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.brirovia.fourphoto.international.R;

/**
 * <p><b>About CustomButton</b></p>
 * <p>
 * <pre>
 * A button drawn from its images: &lt;name&gt;up at rest and &lt;name&gt;down while pressed,
 * or &lt;name&gt; alone. The attribute button_name gives the name; several names separated by
 * commas are shown in turn, the press count picking the one in force.
 *</pre>
 */
public class CustomButton extends Button {

	private String[] names;
	private int count = 0;
	private CustomButtonListener tbListener;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custombutton);
		names = a.getString(R.styleable.custombutton_button_name).split(",");
		a.recycle();
		showName();
	}

	public void setTbListener(CustomButtonListener tbListener) {
		this.tbListener = tbListener;
	}

	@Override
	public boolean performClick() {
		count++;
		showName();
		if (tbListener != null) {
			tbListener.OnTouchDown(getId(), count);
		}
		return super.performClick();
	}

	/**
	 * Show the images and the word of the name now in force.
	 */
	private void showName() {
		String name = names[count % names.length];
		setText(name);
		Resources res = getResources();
		String pkg = getContext().getPackageName();
		int up = res.getIdentifier(name + "up", "drawable", pkg);
		if (up == 0) {
			setBackgroundResource(res.getIdentifier(name, "drawable", pkg));
			return;
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed},
				res.getDrawable(res.getIdentifier(name + "down", "drawable", pkg)));
		states.addState(new int[0], res.getDrawable(up));
		setBackgroundDrawable(states);
	}
}
