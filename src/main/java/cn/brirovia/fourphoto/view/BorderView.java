package cn.brirovia.fourphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A border thumbnail in the gallery of the beautify screen.
 */
public class BorderView extends ImageView {

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
