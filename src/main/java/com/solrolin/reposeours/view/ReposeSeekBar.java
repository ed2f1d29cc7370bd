/*
 * Draws a bar with a draggable marker pair and a gradient fill, and on release logs the marker
 * offset as a percentage of the track. A touch moves move_u, positions follows it as the fill's
 * right edge, and invalidate redraws. onMeasure creates mColorPaint and reads triangle_h, so it
 * has to run before onDraw. view_w is set only in onDraw and read on ACTION_UP. The listener is
 * called without a value and must be set before the first release.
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

import com.solrolin.reposeours.R;

public class ReposeSeekBar extends View {
    private PackUpListener listener;
    private Paint mColorPaint;
    private float view_x;
    private float view_y;
    private int window_width;
    private int view_w;
    private Bitmap triangleUpBitmap;
    private Bitmap triangleDownBitmap;
    private Bitmap bgBitmap;
    private int triangle_h;
    private int triangle_w;
    private int bg_h;
    private int bg_w;
    private int[] colors = {0xFF287FE0, 0xFFE40214};
    private int gap = 10;
    private int breadth = 60;
    private int move_d = 0;
    private int move_u = 0;
    private int positions = 0;
    private int positions2;

    public ReposeSeekBar(Context context) {
        super(context);
        init();
    }

    public ReposeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReposeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        triangleUpBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_up);
        triangleDownBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.triangle_down);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bar_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Right end of the track, also used as the divisor for the percentage on release.
        view_w = (int) (view_x + getWidth() - gap * 6);
        canvas.drawBitmap(bgBitmap, null, new RectF(view_x + gap * 4, view_y + triangle_h + gap,
                        view_x + getWidth() - gap * 6, view_y + triangle_h + breadth - gap), mColorPaint);
        canvas.drawBitmap(triangleUpBitmap, (view_x + gap * 4 + move_u), view_y, mColorPaint);
        canvas.drawBitmap(triangleDownBitmap, (view_x + gap * 4 + move_u),
                (view_y + triangle_h + breadth), mColorPaint);
        // Unlike the markers, the fill's right edge is positions itself, not offset by view_x.
        canvas.drawRect(view_x + (gap * 4) + 7, view_y + triangle_h, positions,
                view_y + triangle_h + breadth - gap, mColorPaint);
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

        LinearGradient mLinearGradient = new LinearGradient(view_x, view_y, view_x + width, view_y + 20,
                colors, null, Shader.TileMode.REPEAT);
        mColorPaint = new Paint();
        mColorPaint.setShader(mLinearGradient);
        window_width = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // The marker follows only touches in the top 20 px or below view_y + triangle_h +
                // breadth - 20. Inside the track x is used directly; it is clamped to getWidth() -
                // gap * 11 on the right and 0 on the left.
                if (view_y + triangle_h + breadth - 20 < y || view_y + 20 > y) {
                    if (x > (view_x + gap * 4) && x < (view_x + getWidth() - gap * 11)){
                        move_u = x;
                    } else if (x >= (view_x + getWidth() - gap * 11)){
                        move_u = getWidth() - gap * 11;
                    }else if (x <= (view_x + gap * 4)){
                        move_u = 0;
                    }
                }
                if (move_u != 0) {
                    // The fill reaches gap * 5 past the marker offset; an offset of 0 resets
                    // positions to 0.
                    positions = move_u + gap * 5;
                } else if (move_u == 0) {
                    positions = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                listener.up();
                // Integer percentage of the track: for example, move_u 300 with view_w 600 gives
                // 50. Before the first draw view_w is 0 and the result is 0.
                positions2 = view_w > 0 ? move_u * 100 / view_w : 0;
                Log.d("positions2", positions2 + "%");
                break;
        }
        invalidate();
        // Redraws after every event and consumes it so the later events of the gesture arrive
        // here.
        return true;
    }


    public void setPackupListener(PackUpListener listener) {
        this.listener = listener;
    }

    public interface PackUpListener {
        void up();
    }
}
