/*
 * Draws a horizontal track and a fill over it, both spanning the full view height.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrolin.reposeours.R;

/**
 * Bar和Adjustable里的轨道，填充到当前位置
 */
public class SeekBar extends View {
    private Paint trackPaint = new Paint();
    private Paint fillPaint = new Paint();
    //轨道开始的x
    private int viewWidth = 0;
    //轨道结束的x，800像素
    private int view_w = Bar.barWidth;
    private int positions = 0;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.bar_bg));
        fillPaint.setColor(getResources().getColor(R.color.blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first and the fill on top of it, so the fill covers the track from
        // the start x up to positions.
        canvas.drawRect(viewWidth, 0, view_w, getHeight(), trackPaint);
        canvas.drawRect(viewWidth, 0, positions, getHeight(), fillPaint);
    }

    public int getview_w() {
        return view_w;
    }

    public int getviewWidth() {
        return viewWidth;
    }

    public void setPositions(int x) {
        // positions is an x coordinate in this view's pixels, not a fraction: setPositions(200)
        // fills x 0 to 200. invalidate triggers the redraw.
        positions = x;
        invalidate();
    }
}
