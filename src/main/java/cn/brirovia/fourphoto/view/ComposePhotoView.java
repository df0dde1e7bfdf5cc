/*
 * Shows the photo whose Uri is held by FourPhotoApplication, scaled to the view size recorded by
 * onSizeChanged and centred. onDraw first checks the Uri against the two error Uris from
 * ImageManager and shows a toast for either, instead of decoding. It then passes the Uri to
 * drawFromMedia, which reads the image through the ContentResolver. isMemoryOut reports whether
 * the latest draw ran out of memory.
 */
package cn.brirovia.fourphoto.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cn.brirovia.fourphoto.db.ImageManager;
import cn.brirovia.fourphoto.international.FourPhotoApplication;
import cn.brirovia.fourphoto.international.ImageUtil;
import cn.brirovia.fourphoto.international.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ComposePhotoView extends View {
    private int mWidth, mHeight;
    private boolean isMemoryOut = false;
    private FourPhotoApplication fpa;

    public ComposePhotoView(Context context) {
        super(context);
        initView();
    }

    public ComposePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The view's context must be an Activity whose application is FourPhotoApplication, or the
     * casts throw ClassCastException.
     */
    private void initView()
    {
        fpa = (FourPhotoApplication) ((Activity)getContext()).getApplication();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

    }

    public boolean isMemoryOut() {
        return isMemoryOut;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The flag is cleared at the start of every draw, so isMemoryOut reflects only the most
        // recent attempt.
        isMemoryOut = false;

        Uri uri = fpa.getUri();
        if (uri == null)
            return;

        // The error Uris are matched by their string form; either one ends the draw with a toast
        // and nothing is painted.
        if (uri.toString().equals(ImageManager.ERROR_SDCARD.toString())) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
            return;
        } else if (uri.toString().equals(ImageManager.ERROR_MEMORY.toString())) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT).show();
            return;
        }

        drawFromMedia(canvas, uri);

    }

    private void drawFromMedia(Canvas canvas, Uri uri) {
        InputStream is = null;
        Bitmap oldphoto = null;
        // The image is decoded at full size, scaled, and the decoded copy recycled only when
        // scaling produced a new bitmap. This avoids recycling the bitmap that is about to be
        // drawn.
        try {
            is = getContext().getContentResolver().openInputStream(uri);
            oldphoto = BitmapFactory.decodeStream(is);
            int[] scale = ImageUtil.getNewSize(oldphoto, mWidth, mHeight);
            Bitmap decoded = oldphoto;
            oldphoto = Bitmap.createScaledBitmap(oldphoto, scale[0], scale[1], true);
            if (oldphoto != decoded)
                decoded.recycle();
            // Subtraction binds tighter than the shift, giving half the spare width and height as
            // the offset, so the image is centred.
            canvas.drawBitmap(oldphoto, mWidth - oldphoto.getWidth() >> 1, mHeight - oldphoto.getHeight() >> 1, null);

            if (oldphoto != null) {
                oldphoto.recycle();
                oldphoto = null;
            }

            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Setting the flag lets callers check after drawing whether the image could not be
            // loaded.
            isMemoryOut = true;
            if (oldphoto != null) {
                oldphoto.recycle();
            }
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.error_loadimage), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a decode failure; a failure to
            // close is only logged.
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
