/*
 * Draws the shared decoded photo centred in the view, either bare or set inside a frame image
 * chosen by the hosting AmplifyActivity. onSizeChanged records the view size, and onDraw fits the
 * photo to it. Each onDraw decodes fresh bitmaps and recycles them in the finally block.
 */
package cn.brirovia.fourphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cn.brirovia.fourphoto.international.AmplifyActivity;
import cn.brirovia.fourphoto.international.ImageUtil;
import cn.brirovia.fourphoto.international.R;

public class AmplifyView extends View {
    private Bitmap bitmap = null;
    private Bitmap border = null;
    private int mWidth, mHeight;
    private AmplifyActivity activity;

    public AmplifyView(Context context) {
        super(context);
    }

    public AmplifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (AmplifyActivity) context;
    }

    public AmplifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            bitmap = ImageUtil.getDecodeImage(getContext());
            if (bitmap == null) {
                return;
            }
            // An id of -1 selects the unframed path; any other value is passed to ImageUtil as the
            // frame image to decode.
            if (activity.getId() == -1) {
                int[] scale = ImageUtil.getNewSize(bitmap, mWidth, mHeight);
                bitmap = Bitmap.createScaledBitmap(bitmap, scale[0], scale[1], true);
                // Subtraction binds tighter than the shift, so this is half the leftover space: a
                // 720-wide view and a 600-wide bitmap give x = 60.
                canvas.drawBitmap(bitmap, mWidth - bitmap.getWidth() >> 1, mHeight - bitmap.getHeight() >> 1, null);
            } else {
                border = ImageUtil.getDecodeImage(activity, activity.getId());
                if (border != null) {
                    int[] scale = ImageUtil.getNewSize(bitmap, mWidth, mHeight);
                    bitmap = Bitmap.createScaledBitmap(bitmap, scale[0], scale[1], true);
                    // The photo is drawn at (20, 25) inside a frame 40 wider and 50 taller, so a
                    // 400x300 photo sits in a 440x350 frame. The composite is then shrunk back to
                    // 400x300 so it fits the same bounds as the bare photo.
                    border = Bitmap.createScaledBitmap(border, scale[0] + 40, scale[1] + 50, true);
                    Canvas c = new Canvas(border);
                    c.drawBitmap(bitmap, 20, 25, null);
                    border = Bitmap.createScaledBitmap(border, scale[0], scale[1], true);
                    canvas.drawBitmap(border, mWidth - border.getWidth() >> 1, mHeight - border.getHeight() >> 1, null);
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // Recycling runs even after an OutOfMemoryError, since the next pass decodes
            // everything again.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (border != null) {
                border.recycle();
                border = null;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

}
