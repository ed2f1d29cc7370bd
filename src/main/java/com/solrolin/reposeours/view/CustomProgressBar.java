/*
 * Draws a horizontal bar with a draggable marker pair and a number from 0 to 90, and reports that
 * number when the finger lifts. The layout constants gap and breadth, the bitmap sizes read in
 * onMeasure, and the offsets move_u and positions are shared by onDraw, onTouchEvent and setNum. A
 * touch or setNum moves move_u, positions follows it as the right edge of the fill, and invalidate
 * redraws. onMeasure must run before onDraw because it creates mColorPaint and reads triangle_h.
 * setScrollView must be called before touches arrive, since every touch event calls into that
 * ScrollView.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.solrolin.reposeours.R;

public class CustomProgressBar extends View {
    private PackUpListener listener;
    private Paint mColorPaint;
    private float view_x;
    private float view_y;
    private int window_width;
    private Bitmap triangleUpBitmap;
    private Bitmap triangleDownBitmap;
    private Bitmap bgBitmap;
    private int triangle_h;
    private int triangle_w;
    private int bg_h;
    private int bg_w;
    private int[] colors = {0xFF287FE0, 0xFFE40214};
    private int positions = 0;
    private int gap = 10;
    private int breadth = 40;
    private float view_w = 0;
    /**
     * Track length used by setNum, fixed at construction as the display width minus gap * 9 + 9,
     * which is 99 px with the default gap of 10.
     */
    private float view = 0;
    /**
     * Horizontal offset of the markers and the value label from the track start, in pixels.
     */
    private int move_u = 0;
    private int num = 0;
    private Paint textPaint;
    private ScrollView mScrollView;

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bar_bg);
        triangleUpBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_up);
        triangleDownBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_down);
        view = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() -
                gap * 9 - 9;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Right end of the background, recomputed on every frame from the current width;
        // onTouchEvent divides by it, so touch values depend on a draw having happened.
        view_w = view_x + getWidth() - gap * 9 - 8;
        canvas.drawBitmap(bgBitmap, null, new RectF(view_x + gap * 4, view_y + triangle_h + gap,
                view_w, view_y + triangle_h + breadth - gap), mColorPaint);
        canvas.drawBitmap(triangleUpBitmap, (view_x + gap * 4 + move_u), view_y, mColorPaint);
        canvas.drawBitmap(triangleDownBitmap, (view_x + gap * 4 + move_u),
                (view_y + triangle_h + breadth), mColorPaint);
        canvas.drawRect(view_x + (gap * 4), view_y + triangle_h + gap, view_x + positions,
                view_y + triangle_h + breadth - gap, mColorPaint);
        // The label follows the markers: it is shifted by move_u and placed gap * 2 below the top
        // of the lower marker.
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(30);
        canvas.drawText(num + "", view_x + (gap * 6) + move_u, view_y + triangle_h + breadth + gap * 2,
                textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        view_x = getRotationX();
        view_y = getRotationY();
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        triangle_h = triangleUpBitmap.getHeight();
        triangle_w = triangleUpBitmap.getWidth();
        bg_h = bgBitmap.getHeight();
        bg_w = bgBitmap.getWidth();
        LinearGradient mLinearGradient = new LinearGradient(view_x, view_y, view_x + width, view_y + 20,
                colors, null, Shader.TileMode.REPEAT);
        mColorPaint = new Paint();
        mColorPaint.setShader(mLinearGradient);
        window_width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public void setScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        // Maps a value 0..90 onto the track as num * view / 90. For example, a 1080 px display
        // gives view 981, so num 45 gives 45 / (90 / 981) = 490.5, truncated to 490, and positions
        // becomes 540.
        move_u = (int) (num / (90 / view));
        positions = move_u + gap * 5;
        this.num = num;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a gesture is in progress the ScrollView is told not to intercept, so vertical
        // drift does not scroll the page; ACTION_UP gives control back.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // The marker moves only while y is above view_y + 20 or below view_y + triangle_h
                // + breadth - 20, that is, on the marker rows. Inside the track x is taken as it
                // is; past either end it is clamped.
                if (view_y + triangle_h + breadth - 20 < y || view_y + 20 > y) {
                    if ((view_x + gap * 4) < x && (view_x + getWidth() - gap * 9 - 5) > x) {
                        move_u = x;
                    } else if (x >= (view_x + getWidth() - gap * 9 - 5)) {
                        move_u = getWidth() - gap * 9;
                    } else if (x <= (view_x + gap * 4)) {
                        move_u = 0;
                    }
                }
                if (move_u > 0) {
                    // Converts the offset to steps of 5: 18 / view_w * move_u is truncated before
                    // multiplying. For example, view_w 981 and move_u 490 give 8.99, then 8, then
                    // 40. Results of 90 or more are capped at 90.
                    num = (int) (18 / view_w * move_u) * 5;
                    Log.d("positions", num + "");
                    if (num >= 90) {
                        num = 90;
                    }
                    positions = move_u + gap * 5;
                } else if (move_u <= 0) {
                    positions = 0;
                    num = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    // The callback gets the final value; any exception thrown here, including by
                    // an unset listener, is discarded.
                    listener.up(num);
                } catch (Exception e) {
                }
                break;
        }
        // Every event, DOWN included, redraws the view and returns true so this view keeps
        // receiving the rest of the gesture.
        invalidate();
        return true;
    }

    public void setPackupListener(PackUpListener listener) {
        this.listener = listener;
    }

    public interface PackUpListener {
        void up(int num);
    }
}
