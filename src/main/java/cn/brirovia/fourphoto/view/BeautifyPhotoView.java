/*
 * Combines the shared decoded photo with a frame drawable, both for on-screen display and as a
 * bitmap handed to callers. backDrawableId selects the frame and defaults to border1. onDraw fits
 * the framed photo to the size recorded by onSizeChanged. getBeautifyBitmap builds a separate
 * composite sized by ImageUtil and returns null once setSaved(true) has been called.
 */
package cn.brirovia.fourphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cn.brirovia.fourphoto.international.ImageUtil;
import cn.brirovia.fourphoto.international.R;

public class BeautifyPhotoView extends View {
    private int mWidth, mHeight;
    private int backDrawableId;
    private boolean isSaved = false;


    public BeautifyPhotoView(Context context) {
        super(context);
        backDrawableId = R.drawable.border1;
    }

    public BeautifyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backDrawableId = R.drawable.border1;
    }

    public void setSaved(boolean b) {
        isSaved = b;
    }

    /**
     * The result is the frame bitmap with the photo painted into it; the caller owns it, while the
     * scaled photo is recycled here.
     */
    public Bitmap getBeautifyBitmap() {
        Bitmap back = null;
        if (isSaved) {
            return null;
        } else {
            // If an error is thrown after this decode, the catch blocks fall through and back is
            // still returned, either as decoded or as last scaled.
            back = BitmapFactory.decodeResource(getContext().getResources(), backDrawableId);
            Bitmap backbm = null;
            try {

                backbm = ImageUtil.getDecodeImage(getContext());
                if (backbm == null) {
                    return null;
                }

                int[] scale = ImageUtil.getNewSize(getContext(), backbm, 0, 0);
                backbm = Bitmap.createScaledBitmap(backbm, scale[0], scale[1], true);

                // A 20/25 inset on a frame 40/50 larger leaves equal margins: a 400x300 photo
                // yields a 440x350 result.
                back = Bitmap.createScaledBitmap(back, scale[0] + 40, scale[1] + 50, true);

                Canvas c = new Canvas(back);
                c.drawBitmap(backbm, 20, 25, null);

                recycleBitmap(backbm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return back;
        }
    }

    public int getBackDrawableId() {
        return backDrawableId;
    }

    public void setBackDrawableId(int backDrawableId) {
        this.backDrawableId = backDrawableId;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap backbm = null;
        if ((backbm = ImageUtil.getDecodeImage(getContext())) == null)
            return;
        try {
            Bitmap back = BitmapFactory.decodeResource(getContext().getResources(), backDrawableId);

            // Bounds shrink by 20 and 25 so the frame fits the view: a 500x400 view fits the photo
            // within 480x375, and the frame adds those pixels back.
            int[] scale = ImageUtil.getNewSize(backbm, mWidth - 20, mHeight - 25);
            Bitmap photo = backbm, frame = back;
            backbm = Bitmap.createScaledBitmap(backbm, scale[0], scale[1], true);
            back = Bitmap.createScaledBitmap(back, backbm.getWidth() + 20, backbm.getHeight() + 25, true);
            // createScaledBitmap can return its source when no scaling is needed, so an original
            // is recycled only when it differs from the bitmap about to be drawn.
            if (backbm != photo)
                recycleBitmap(photo);
            if (back != frame)
                recycleBitmap(frame);
            Canvas c = new Canvas(back);
            // The inset (10, 12) splits the 20/25 margin, leaving 10 on each side horizontally and
            // 12 above, 13 below.
            c.drawBitmap(backbm, 10, 12, null);

            canvas.drawBitmap(back, mWidth - back.getWidth() >> 1, mHeight - back.getHeight() >> 1, null);
            recycleBitmap(backbm);
            recycleBitmap(back);
        } catch (OutOfMemoryError e) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void recycleBitmap(Bitmap b) {
        if (b != null) {
            b.recycle();
        }
    }

}
