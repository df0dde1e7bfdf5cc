/*
 * Animated progress bar that stacks up to twenty icons over a background bitmap. startProgressBar
 * starts a DrawThread that posts a message every timeSpace/20 ms. The handler turns each message
 * into invalidate(). Each onDraw adds one icon and lowers the counter i. After the twentieth frame
 * the bar stops the thread, hides itself, calls the listener's stopDraw and resets i for the next
 * run.
 */
package cn.brirovia.fourphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.brirovia.fourphoto.international.R;

public class CustomProgressBar extends View {
    private Bitmap progressBar = null;
    private Bitmap progressIcon = null;

    private DrawThread dt;// 处理划线程

    private int timeSpace;

    /**
     * Counts down from 19 to 0; each value is the row of the topmost icon drawn in the current
     * frame.
     */
    private int i = 19;

    private ProgressBarListener pl;


    public CustomProgressBar(Context context) {
        super(context);
        setBackgroundResource(R.drawable.progressbar);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.progressbar);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setPl(ProgressBarListener pl) {
        this.pl = pl;
    }

    public void initView() {
        try {
            progressIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.progressicon);
            progressBar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.progressbar);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar bitmap is drawn only on the first frame of a run.
        if (i == 19) {
            canvas.drawBitmap(progressBar, 0.0f, 0.0f, null);
        }
        // Icons are drawn at y = 10*j from row 19 up to row i. The first frame draws one icon at y
        // 190, and the last frame (i = 0) draws all twenty, up to y 0.
        for (int j = 19; j >= i; j--) {
            canvas.drawBitmap(progressIcon, 0.0f, 10 * j, null);
        }
        i--;

        // After the frame for i = 0, i becomes -1 and the run ends. dt and pl are used without
        // null checks, so startProgressBar and setPl must have been called first.
        if (i < 0) {
            dt.setFlag(false);
            setVisibility(View.GONE);
            pl.stopDraw();
            i = 19;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable mBackGroundDrawable = getContext().getResources().getDrawable(R.drawable.progressbar);
        int mBackGroundHeight = mBackGroundDrawable.getMinimumHeight();
        int mBackGroundWidth = mBackGroundDrawable.getMinimumWidth();
        // The measured size comes from the progressbar drawable's minimum size, so the layout's
        // width and height specs are not used.
        setMeasuredDimension(mBackGroundWidth, mBackGroundHeight);
    }

    private class DrawThread extends Thread {
        /**
         * volatile lets a setFlag(false) call made on the UI thread be seen by the loop on this
         * worker thread.
         */
        private volatile boolean flag = true;

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            while (flag) {
                handler.sendEmptyMessage(0);// 定时刷新UI
                try {
                    // Integer division: a 2000 ms run sleeps 100 ms between ticks, so the 20
                    // frames take about two seconds, while any time under 20 gives no sleep at
                    // all.
                    this.sleep(timeSpace / 20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The handler is bound to the looper of the thread that constructs the view, so invalidate()
     * runs there rather than on DrawThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    /**
     * onDraw uses both bitmaps without a null check, so this call belongs after a run has
     * finished.
     */
    public void releaseRes() {
        System.out.println("releaseRes");
        if (progressBar != null) {
            progressBar.recycle();
            progressBar = null;
        }

        if (progressIcon != null) {
            progressIcon.recycle();
            progressIcon = null;
        }
    }

    /**
     * time is the whole run in milliseconds; each call stops the earlier thread and starts a new one.
     */
    public void startProgressBar(int time) {
        timeSpace = time;
        if (dt != null)
            dt.setFlag(false);
        dt = new DrawThread();
        dt.start();// 开启处理画
    }

    public interface ProgressBarListener {
        void stopDraw();
    }

}
