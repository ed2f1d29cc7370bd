/*
 * Implements a two-handle range picker: blue and red triangle pairs that the user drags along a
 * horizontal track inside a scroll view. Each pair is a "down" and an "up" image that always move
 * together. onTouch turns a move event's raw screen x into a call to setBluex or setRedx. Those
 * methods clamp the x between a floor and the right limit getMeasuredWidth()-135 and let one
 * handle push the other. They then set left margins, map the pixel to a value that getBlue/getRed
 * return, and pick which of two text labels per colour shows it. Both setters and the touch
 * handler share blue_x, red_x, view_w and the custom SeekBar, so setView_w and setScrollView must
 * be called before the first drag.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrolin.reposeours.R;

public class Adjustable extends RelativeLayout implements View.OnTouchListener {
    /**
     * Last raw screen x of each handle's drag; the setters compare the incoming x with the other
     * colour's value to decide whether this handle pushes the other one along.
     */
    private int blue_x;
    private int red_x;
    private TextView tv_blue;
    private TextView tv_red;
    private SeekBar mSeekBar;
    private TextView tv_blue_2;
    private TextView tv_red_2;
    /**
     * Value shown when a handle sits at the right limit, and the numerator of every pixel-to-value
     * scale; left at 0, every computed label is 0.
     */
    private int view_w;
    private float view_x=0;
    private float getView_x=0;
    private int MeasuredWidth;
    private int view_Width;
    private ScrollView mScrollView;
    /**
     * Value offset converted into a pixel floor for the handles; at its initial 0 the floor falls
     * back to mSeekBar.getviewWidth().
     */
    private int positions=0;
    /**
     * Vertical distance between the red down and up triangles, used as the bottom margin of every
     * "up" image so each pair keeps its spacing when moved.
     */
    private int y;
    private PackUpListener listener;
    private ImageView iv_down_blue,iv_down_red;
    private ImageView iv_up_blue,iv_up_red;
    public Adjustable(Context context) {
        super(context);
        init(context);
    }

    public Adjustable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Adjustable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout and looks up all child views; every other method dereferences these
     * fields, so this must run first, which all three constructors ensure.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.seekbar, this);
       iv_down_blue= (ImageView) findViewById(R.id.iv_blue_triangle_down);
        iv_down_red= (ImageView) findViewById(R.id.iv_red_triangle_down);
        iv_up_blue= (ImageView) findViewById(R.id.iv_blue_triangle_up);
        iv_up_red= (ImageView) findViewById(R.id.iv_red_triangle_up);
        tv_blue= (TextView)findViewById(R.id.tv_blue);
        tv_red= (TextView) findViewById(R.id.tv_red);
        tv_blue_2= (TextView) findViewById(R.id.tv_blue_2);
        tv_red_2= (TextView) findViewById(R.id.tv_red_2);

        mSeekBar = findViewById(R.id.seek_bar1);



        iv_down_blue.setOnTouchListener(this);
        iv_down_red.setOnTouchListener(this);
        iv_up_blue.setOnTouchListener(this);
        iv_up_red.setOnTouchListener(this);

        // Taken once, right after inflation, from the two red triangle images' current Y values.
        y = (int) (iv_down_red.getY() - iv_up_red.getY());

        Log.d("Adjustable",getView_x+"a");
    }
    public void setView_w(int w){
        view_w=w;
    }

    /**
     * Required before any touch reaches a handle, because onTouch calls
     * requestDisallowInterceptTouchEvent on it unconditionally.
     */
    public void setScrollView(ScrollView mScrollView){
        this.mScrollView=mScrollView;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        MeasuredWidth=getMeasuredWidth();
        view_Width=mSeekBar.getviewWidth();
        Log.d("Adjustable",MeasuredWidth+"c");
        Log.d("Adjustable",view_Width+"c");
        Log.d("Adjustable",getWidth()+"c");
        Log.d("Adjustable",getMeasuredWidth()+"c");
        invalidate();
        // While a finger is down the scroll view is told not to intercept, so horizontal drags are
        // not stolen as vertical scrolls; releasing on ACTION_UP hands the gesture back.
        if (action == MotionEvent.ACTION_UP) {
            mScrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            mScrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Both images of one colour map to the same setter, so grabbing either triangle of a pair
        // moves the whole pair; only ACTION_MOVE changes position.
        switch (v.getId()) {
            case R.id.iv_blue_triangle_down:
                if (action == MotionEvent.ACTION_MOVE) {
                    blue_x = (int) event.getRawX();
                    setBluex(blue_x);
                }
                break;
            case R.id.iv_red_triangle_down:
                if (action == MotionEvent.ACTION_MOVE) {
                    red_x = (int) event.getRawX();
                    setRedx(red_x);
                }
                break;
            case R.id.iv_blue_triangle_up:
                if (action == MotionEvent.ACTION_MOVE) {
                    blue_x = (int) event.getRawX();
                    setBluex(blue_x);
                }
                break;
            case R.id.iv_red_triangle_up:
                if (action == MotionEvent.ACTION_MOVE) {
                    red_x = (int) event.getRawX();
                    setRedx(red_x);
                }
                break;
        }
        invalidate();
        // Consuming the event keeps the following MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Moves the red pair to screen x, dragging the blue pair along at x-3 when x does not pass
     * blue_x, and updates tv_red_x and the red labels.
     */
    public void setRedx(int x) {
        LayoutParams lp = (LayoutParams) iv_down_red.getLayoutParams();
        LayoutParams lp2 =(LayoutParams)  iv_up_red.getLayoutParams();
        LayoutParams lp1 = (LayoutParams) iv_down_blue.getLayoutParams();
        LayoutParams lp3 = (LayoutParams) iv_up_blue.getLayoutParams();
        double p= positions;
        double w=view_w;
        // Scale k is value per pixel. Example: view_w 300, measured width 1035, SeekBar width 0
        // gives c 900 and k 1/3, so x 450 shows 150.
        double c=getMeasuredWidth()-135-mSeekBar.getviewWidth();
        double k=w*1.0/c;

        int postionX= (int) (p/k);
       // A zero floor is replaced by the SeekBar's own width. Otherwise all four images are first
       // placed at the floor and both stored values are reset to positions before the drag is
       // applied.
       if(postionX==0){
           postionX=mSeekBar.getviewWidth();
       }else{
           mSeekBar.setPositions(postionX);
           //设置red
           lp.setMargins(postionX, 0, 0, 0);
           lp2.setMargins(postionX,0,0,y);
           lp1.setMargins(postionX - 3, 0, 0, 0);
           lp3.setMargins(postionX - 3, 0, 0, y);
           iv_down_blue.setLayoutParams(lp1);
           iv_up_blue.setLayoutParams(lp3);
           iv_down_red.setLayoutParams(lp);
           iv_up_red.setLayoutParams(lp2);
           tv_red_x=positions;
           tv_blue_x=positions;


       }

        Log.d("getMeasuredWidth",mSeekBar.getviewWidth()+"c");
        // At or left of blue, red and blue move together, so red can never end up left of blue
        // here.
        if (x <= blue_x) {
            if(x>postionX&&x<=getMeasuredWidth()-135){

//来自开始那个点之后后的点，要大于起始点，小于最大
            lp.setMargins(x, 0, 0, 0);
            lp2.setMargins(x,0,0,y);
            lp1.setMargins(x-3,0,0,0);
            lp3.setMargins(x-3,0,0,y);
            iv_down_blue.setLayoutParams(lp1);
            iv_up_blue.setLayoutParams(lp3);
                Log.d("getMeasuredWidth",getMeasuredWidth()-135+"c");
            double w2=view_w;
            double c2=getMeasuredWidth()-135-mSeekBar.getviewWidth();
            double k2=w2*1.0/c2;
            double x2=x;
            tv_red_x = (int) (x2 * k2);
            // The 800-pixel threshold only chooses which of the two red text views shows the
            // value; the other labels are hidden.
            if (x > 800) {
                    tv_red_2.setText("" + tv_red_x);
                    tv_red.setVisibility(View.GONE);
                    tv_blue_2.setVisibility(View.GONE);
                    tv_blue.setVisibility(View.GONE);
                    tv_red_2.setVisibility(View.VISIBLE);
                } else {
                    tv_red.setText("" + tv_red_x);
                    tv_red.setVisibility(View.VISIBLE);
                    tv_blue.setVisibility(View.GONE);
                    tv_red_2.setVisibility(View.GONE);
                    tv_blue_2.setVisibility(View.GONE);
                }
                mSeekBar.setPositions(x);
            } else if(x >= getMeasuredWidth() -135){
                lp.setMargins(getMeasuredWidth()-135, 0, 0, 0);
                lp2.setMargins(getMeasuredWidth() -135,0,0,y);
                tv_red_2.setText("" + view_w);
                tv_red_2.setVisibility(View.VISIBLE);
                tv_blue.setVisibility(View.GONE);
                tv_blue_2.setVisibility(View.GONE);
                tv_red.setVisibility(View.GONE);
                mSeekBar.setPositions(getMeasuredWidth() -135);
            }
        } else if (x > blue_x) {
            if(x>postionX&&x<=getMeasuredWidth()-135){
            lp.setMargins(x, 0, 0, 0);
            lp2.setMargins(x,0,0,y);
            double w2=view_w;
            double c2=getMeasuredWidth()-135-mSeekBar.getviewWidth();
            double k2=w2*1.0/c2;
            double x2=x;
            tv_red_x = (int) (x2 *k2 );
                if (x > 800) {
                    tv_red_2.setText("" + tv_red_x);
                    tv_red.setVisibility(View.GONE);
                    tv_red_2.setVisibility(View.VISIBLE);
                    tv_blue.setVisibility(View.VISIBLE);
                } else {
                    tv_red.setText("" + tv_red_x);
                    tv_red.setVisibility(View.VISIBLE);
                    tv_red_2.setVisibility(View.GONE);
                }
                mSeekBar.setPositions(x);


            }else if(x<postionX){
               //小于移动到起始点
                lp.setMargins(postionX+5, 0, 0, 0);
                lp2.setMargins(postionX+5,0,0,y);
                mSeekBar.setPositions(0);
                tv_red.setText("0");
                tv_red.setVisibility(View.VISIBLE);
                tv_blue.setVisibility(View.GONE);
                tv_red_2.setVisibility(View.GONE);
                tv_blue_2.setVisibility(View.GONE);

                    lp1.setMargins(0, 0, 0, 0);
                    lp3.setMargins(0, 0, 0, y);
                    iv_down_blue.setLayoutParams(lp1);
                    iv_up_blue.setLayoutParams(lp3);

            }else if(x >= getMeasuredWidth() -135){

                lp.setMargins(getMeasuredWidth() -135, 0, 0, 0);
                lp2.setMargins(getMeasuredWidth() -135,0,0,y);
                tv_red_2.setText("" + view_w);
                tv_red_2.setVisibility(View.VISIBLE);
                tv_red.setVisibility(View.GONE);
                mSeekBar.setPositions(getMeasuredWidth() -135);
            }
        }

        // Red layout params are applied once at the end, so every branch above only needs to
        // change margins.
        iv_down_red.setLayoutParams(lp);
        iv_up_red.setLayoutParams(lp2);

    }

    /**
     * Moves the blue pair to screen x. At or beyond red_x it pushes the red pair to x-3 and
     * reports the value through tv_red_x; otherwise it moves alone and updates tv_blue_x.
     */
    public void setBluex(int x) {
        LayoutParams lp = (LayoutParams) iv_down_blue.getLayoutParams();
        LayoutParams lp2 = (LayoutParams) iv_up_blue.getLayoutParams();
        double p= positions;
        double w=view_w;
        double c=getMeasuredWidth()-135-mSeekBar.getviewWidth();
        double k=w*1.0/c;

        // Same floor as in setRedx: positions divided by the value-per-pixel scale, falling back
        // to the SeekBar width when that is 0.
        int v= (int) (p/k);
        if(v==0){
            v=mSeekBar.getviewWidth();
        }
        if(x >= red_x) {
            if(x>v&&x<=getMeasuredWidth()-135){
            lp.setMargins(x, 0, 0, 0);
            lp2.setMargins(x,0,0,y);
            RelativeLayout.LayoutParams lp1 = (LayoutParams) iv_down_red.getLayoutParams();
            RelativeLayout.LayoutParams lp3= (LayoutParams) iv_up_red.getLayoutParams();
            lp1.setMargins(x-3,0,0,  0);
            lp3.setMargins(x-3,0,0,  y);
            iv_down_red.setLayoutParams(lp1);
            iv_up_red.setLayoutParams(lp3);
            // red_x follows the pushed red handle, so a later red drag compares against where red
            // actually is.
            red_x = x;
            //滑动懂的位置
            double w2=view_w;
            double c2=getMeasuredWidth()-135-mSeekBar.getviewWidth();
            double k2=w2*1.0/c2;
            double x2=red_x;
            tv_red_x = (int) (x2 * k2);
                // The label and SeekBar position come from red_x, which equals x at this point,
                // because red is the handle being pushed.
                if (red_x > 800) {
                    tv_red_2.setText("" + tv_red_x);
                    tv_red.setVisibility(View.GONE);
                    tv_blue_2.setVisibility(View.GONE);
                    tv_blue.setVisibility(View.GONE);
                    tv_red_2.setVisibility(View.VISIBLE);
                } else {
                    tv_red.setText("" + tv_red_x);
                    tv_red.setVisibility(View.VISIBLE);
                    tv_blue.setVisibility(View.GONE);
                    tv_red_2.setVisibility(View.GONE);
                    tv_blue_2.setVisibility(View.GONE);
                }
                mSeekBar.setPositions(  red_x);

            } else if(red_x >= getMeasuredWidth() -135){
                Log.d("iv_down_red",""+view_w);
                lp.setMargins(getMeasuredWidth() -135, 0, 0, 0);
                lp2.setMargins(getMeasuredWidth() -135, 0, 0,  y);
                tv_red_2.setText("" + view_w);
                tv_red_2.setVisibility(View.VISIBLE);
                tv_blue.setVisibility(View.GONE);
                tv_red.setVisibility(View.GONE);
                mSeekBar.setPositions(getMeasuredWidth() -135);
            }
        } else if (x < red_x) {
            if(x>v&&x<=getMeasuredWidth()-135){
            lp.setMargins(x, 0, 0, 0);
            lp2.setMargins(x,0,0,y);
            double w2=view_w;
            double c2=getMeasuredWidth() -135-mSeekBar.getviewWidth();
            double k2=w2*1.0/c2;
            double x2=x;
             tv_blue_x= (int) (x2*k2);
                if (x > 800) {
                    tv_blue_2.setText("" + tv_blue_x);
                    tv_blue.setVisibility(View.GONE);
                    tv_blue_2.setVisibility(View.VISIBLE);
                } else {
                    tv_blue.setText("" + tv_blue_x);
                    tv_blue.setVisibility(View.VISIBLE);
                    tv_blue_2.setVisibility(View.GONE);
                }
            }else if(x<v){

                lp.setMargins(0, 0, 0, 0);
                lp2.setMargins(0,0,0,0);
                tv_blue.setText("0");
                tv_blue.setVisibility(View.VISIBLE);
                tv_blue_2.setVisibility(View.GONE);

            }else if(x > getMeasuredWidth() -135){

                lp.setMargins(getMeasuredWidth() -135-5, 0, 0, 0);
                lp2.setMargins(getMeasuredWidth() -135-5,0,0,y);
                tv_red_2.setText("" + view_w);
                tv_blue.setVisibility(View.GONE);
                tv_blue_2.setVisibility(View.GONE);
            }
        }

        // Blue layout params are applied after every branch, including ones that changed no
        // margins.
        iv_down_blue.setLayoutParams(lp);
        iv_up_blue.setLayoutParams(lp2);
    }

    /**
     * Value last computed for the blue handle from a pixel position, or positions when the floor
     * step ran.
     */
    private int tv_blue_x;
    public int getBlue(){
        return  tv_blue_x;
    }

    /**
     * Value last computed for the red handle; a blue drag that pushes red also updates it.
     */
    private int tv_red_x;
    public int getRed(){
        return  tv_red_x;
    }


    public void setPackupListener(PackUpListener listener) {
        this.listener = listener;
    }


    /**
     * Callback taking a top coordinate and begin and end values; an instance is stored in listener
     * by setPackupListener.
     */
    public interface PackUpListener {
        void up(int top, int begin, int end);
    }
}
