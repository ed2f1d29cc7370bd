/*
 * Draws a range bar with two draggable handles, red and blue, each a LinearLayout placed by its
 * left margin over a custom SeekBar, with four labels that show their values. onTouch turns a drag
 * into a raw x and passes it to onTouchblue or onTouchred. Those methods snap x up to a multiple
 * of per and clamp it between start and mSeekBar.getview_w(). When the handles cross, the dragged
 * one pushes the other along. They then refresh the labels through bigCheng and write the layout
 * params back. tv_red and tv_blue hold the pixel positions that getRed and getBlue turn into
 * values, with 1000 marking the far end. setScrollView must be called before any touch, setStart
 * sets the lower bound, setNum restores saved positions and setPackupListener supplies the release
 * callback.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrolin.reposeours.R;

import java.math.BigDecimal;

public class Bar extends RelativeLayout implements View.OnTouchListener {
	/**
	 * The tv_right_* labels show values of 50 px or less and the tv_left_* labels show larger
	 * ones; each update makes some visible and sets others to GONE.
	 */
	public TextView tv_right_red,tv_right_blue,tv_left_red,tv_left_blue;
	public SeekBar mSeekBar;
	public LinearLayout ll_red,ll_blue;
	public ScrollView mScrollView;
	//红色左边的x初始化
	public int red_x;
	//蓝色左边的x初始化
	public int blue_x;
	/**
	 * Called only when the red handle is released; the blue handle never reports.
	 */
	public PackUpListener listener;
	public int length;
	/**
	 * Lower bound in pixels, set by setStart; a handle dragged left of it is pinned here.
	 */
	public int start;
	/**
	 * Current pixel positions used for the labels and for getRed/getBlue; set to 1000 when a
	 * handle is pinned at the far end.
	 */
	public int tv_red;
	public int tv_blue;
	public static int barWidth=800;//bar是800像素
	/**
	 * Scale from pixels to displayed value. 1.25 is exact in binary, so the BigDecimal holds
	 * exactly 1.25, and 800 * 1.25 = 1000.
	 */
	public static BigDecimal barWidthbili=new BigDecimal(1.25);

	public Bar(Context context) {
		super(context);
		init(context);
	}
	public Bar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init( context);
	}
	public Bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	//拖动位置按此步长向上取整
	public static int per=8;
	public void init(Context context) {
		// Inflates the layout with this view as root, so the findViewById lookups below find the
		// handles and labels as children of this bar.
		View.inflate(context, R.layout.ber, this);
		
		 ll_red = (LinearLayout) findViewById(R.id.ll_red);
		 ll_blue = (LinearLayout) findViewById(R.id.ll_blue);
		 tv_right_red=(TextView) findViewById(R.id.tv_right_red);
		 tv_right_blue=(TextView) findViewById(R.id.tv_right_blue);
		 tv_left_red=(TextView) findViewById(R.id.tv_left_red);
		 tv_left_blue=(TextView) findViewById(R.id.tv_left_blue);
		 mSeekBar = (SeekBar) findViewById(R.id.seek_bar1);
		 ll_blue.setOnTouchListener(this);
		 ll_red.setOnTouchListener(this);
		 length=mSeekBar.getview_w();
		 Log.d("mSeekBar", start+"");
		 Log.d("mSeekBar", length+"");
	}
	public void setScrollView (ScrollView mScrollView)
	{
		this.mScrollView=mScrollView;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action=event.getAction();
			// Any event other than ACTION_UP stops mScrollView from intercepting, so a drag is not
			// taken over as a scroll; without setScrollView this dereferences null.
			if (action == MotionEvent.ACTION_UP)
			{
				mScrollView.requestDisallowInterceptTouchEvent(false);
			}
			else
			{mScrollView.requestDisallowInterceptTouchEvent(true);}
		switch (v.getId()) {
		case R.id.ll_blue:
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// getRawX is a screen coordinate, so the value used as a margin depends on where
				// the bar sits on screen; the snapping to per happens later, in onTouchblue.
				blue_x = (int) event.getRawX()-50;
				onTouchblue(blue_x);
				Log.d("Administrator", blue_x+"");
				break;
				
			}
			break;
		case R.id.ll_red:
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				red_x = (int) event.getRawX()-50;
				onTouchred(red_x);
				Log.d("Administrator", red_x+"");
				break;
			// Reports the unrounded red_x field, capped at getview_w(), or start if red was
			// dragged to or left of it; e.g. red_x 900 with getview_w() 800 reports 800.
			case MotionEvent.ACTION_UP:
				if (red_x>start)
				{
					listener.up(Math.min(red_x, mSeekBar.getview_w()));
				}else {
					listener.up(start);
				}
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, which keeps ACTION_MOVE and ACTION_UP coming to
		// this listener after ACTION_DOWN.
		return true;
	}
	/**
	 * Scales a pixel value by 1.25 and truncates: 56 gives 70, and 57 gives 71.25, which becomes
	 * 71.
	 */
	public static String bigCheng (int Left_income)
	{  
		BigDecimal bD=new BigDecimal(Left_income);
		BigDecimal bD1 =bD.multiply(barWidthbili);
		int bF=bD1.intValue();
		return  bF+""; 
	}
	/**
	 * The parameter shadows the field, so the snapping below changes only the local copy; the
	 * blue_x field keeps the raw value set in onTouch.
	 */
	public void onTouchblue (int blue_x)
	{
		// Rounds up to the next multiple of per, e.g. 53 % 8 = 5, so 3 is added to reach 56; exact
		// multiples are left alone.
		if (blue_x%per==0)
		{
		}else {
			int a= (per-blue_x%per) ;
			blue_x=blue_x+a;
		}
		LayoutParams param_blue = (LayoutParams) ll_blue.getLayoutParams();
		LayoutParams param_red = (LayoutParams) ll_red.getLayoutParams();
		// Blue at or past red: both handles move together, with red kept 10 px to the right of
		// blue.
		if (blue_x>=red_x)
		{
			if (blue_x<=start ) {
				param_blue.setMargins(start, 0, 0, 0);
				param_red.setMargins(start+10, 0, 0, 0);
				// A start equal to half the seek bar width minus 10 is treated as the zero point:
				// the label shows "0" and the seek bar is set to position 0.
				if (start==mSeekBar.getviewWidth()/2-10)
				{
					tv_right_red.setText("0");
					tv_right_red.setVisibility(View.VISIBLE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.GONE);
					mSeekBar.setPositions(0);
				}else {
					tv_red=start;
					// Positions of 50 px or less go in the right-hand red label, larger ones in
					// the left-hand blue label.
					if (tv_red<=50) {
						
						tv_right_red.setText(bigCheng(tv_red)+"");
						tv_right_red.setVisibility(View.VISIBLE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.GONE);
						
						
					}
					else {
						
						tv_left_blue.setText(bigCheng(tv_blue)+"");
						tv_right_red.setVisibility(View.GONE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.VISIBLE);
					}
					mSeekBar.setPositions(start);
				}
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
			}
			else if (blue_x>start&&blue_x<mSeekBar.getview_w()) {
				// Between the bounds both handles follow blue, and both tv fields take the same
				// position.
				param_blue.setMargins(blue_x, 0, 0, 0);
				param_red.setMargins(blue_x+10, 0, 0, 0);
				
				tv_blue=blue_x;
				tv_red=blue_x;
				if (tv_red<=50) {
					
					tv_right_red.setText(bigCheng(tv_red)+"");
					tv_right_red.setVisibility(View.VISIBLE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.GONE);
					
				}
				else {
					
					tv_left_blue.setText(bigCheng(tv_blue)+"");
					tv_right_red.setText(bigCheng(tv_red)+"");
					tv_right_red.setVisibility(View.VISIBLE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.VISIBLE);
				}
				mSeekBar.setPositions(blue_x);
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
			}else if (blue_x>=mSeekBar.getview_w()) {
				// Past the end both handles are pinned near getview_w() and their values become
				// 1000, the marker that getBlue/getRed map to 10000.
				param_blue.setMargins(mSeekBar.getview_w()-10, 0, 0, 0);
				param_red.setMargins(mSeekBar.getview_w(), 0, 0, 0);
				tv_blue=1000;
				tv_red=1000;
				tv_left_blue.setText(1000+"");
				tv_right_red.setVisibility(View.GONE);
				tv_right_blue.setVisibility(View.GONE);
				tv_left_red.setVisibility(View.GONE);
				tv_left_blue.setVisibility(View.VISIBLE);
				mSeekBar.setPositions(mSeekBar.getview_w());
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
				
			}
		}
		else if (blue_x<red_x) {
			// Blue still left of red: only blue moves, and red's params are written back
			// unchanged.
			if (blue_x<=start ) {
				param_blue.setMargins(start, 0, 0, 0);
				if (start==mSeekBar.getviewWidth()/2-10)
				{
					tv_right_blue.setText("0");
					tv_right_blue.setVisibility(View.VISIBLE);
					tv_left_blue.setVisibility(View.GONE);
				}else {
					tv_blue=start;
					tv_left_blue.setText(bigCheng(tv_blue)+"");
					tv_right_blue.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.VISIBLE);
				}
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
			}else if (blue_x>start&&blue_x<mSeekBar.getview_w()) {
				param_blue.setMargins(blue_x, 0, 0, 0);
				tv_blue=blue_x;
				tv_left_blue.setText(bigCheng(tv_blue)+"");
				tv_right_blue.setVisibility(View.GONE);
				tv_left_blue.setVisibility(View.VISIBLE);
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
			}else if (blue_x>=mSeekBar.getview_w()) {
				param_blue.setMargins(mSeekBar.getview_w()-5, 0, 0, 0);
				tv_blue=1000;
				tv_left_blue.setText(1000+"");
				tv_right_red.setVisibility(View.GONE);
				tv_right_blue.setVisibility(View.GONE);
				tv_left_red.setVisibility(View.GONE);
				tv_left_blue.setVisibility(View.VISIBLE);
				mSeekBar.setPositions(mSeekBar.getview_w());
				ll_blue.setLayoutParams(param_blue);
				ll_red.setLayoutParams(param_red);
			}
		}
	}
	/**
	 * Mirrors onTouchblue with the roles swapped. It snaps the same way on a shadowing parameter
	 * and compares against the blue_x field.
	 */
	public void onTouchred(int red_x)
	{
		if (red_x%per==0)
		{}
		else {
			int a= (per-red_x%per) ;
			red_x=red_x+a;
		}
		LayoutParams param_blue = (LayoutParams) ll_blue.getLayoutParams();
		LayoutParams param_red = (LayoutParams) ll_red.getLayoutParams();
		
			// Red at or left of blue: red drags blue along, with blue placed at red_x and red 10
			// px further right.
			if (red_x<=blue_x) {
				if (red_x<=start) {
					
					param_blue.setMargins(start, 0, 0, 0);
					param_red.setMargins(start+10, 0, 0, 0);
					if (start==mSeekBar.getviewWidth()/2-10)
					{
						tv_right_red.setText("0");
						tv_right_red.setVisibility(View.VISIBLE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.GONE);
						mSeekBar.setPositions(0);
					}else {
						tv_red=start;
					if (tv_red<=50) {
						tv_right_red.setText(bigCheng(tv_red)+"");
						tv_right_red.setVisibility(View.VISIBLE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.GONE);
						
					}
					else {
						tv_left_blue.setText(bigCheng(tv_blue)+"");
						tv_right_red.setVisibility(View.GONE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.VISIBLE);
					}
					mSeekBar.setPositions(start);
					}
				}else if (red_x>start&&red_x<mSeekBar.getview_w()) {
					param_blue.setMargins(red_x, 0, 0, 0);
					param_red.setMargins(red_x+10, 0, 0, 0);
					tv_red=red_x;
					tv_blue=red_x;
				if (red_x<=50) {
					tv_right_red.setText(bigCheng(tv_red)+"");
					tv_right_red.setVisibility(View.VISIBLE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.GONE);
					
				}
				else {
					tv_left_blue.setText(bigCheng(tv_blue)+"");
					tv_right_red.setVisibility(View.GONE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.VISIBLE);
				}
				mSeekBar.setPositions(red_x);
				}else if (red_x>=mSeekBar.getview_w()) {
					param_blue.setMargins(mSeekBar.getview_w()-5, 0, 0, 0);
					param_red.setMargins(mSeekBar.getview_w(), 0, 0, 0);
					tv_blue=1000;
					tv_red=1000;
					tv_left_blue.setText(1000+"");
					tv_right_red.setVisibility(View.GONE);
					tv_right_blue.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.GONE);
					tv_left_blue.setVisibility(View.VISIBLE);
					mSeekBar.setPositions(mSeekBar.getview_w());
					
				}
			}
			else if (red_x>blue_x) {
				// Red right of blue: only red moves, and both handles' labels are chosen
				// independently by the 50 px rule.
				if (red_x<=start) {
					param_red.setMargins(start+10, 0, 0, 0);
					if (start==mSeekBar.getviewWidth()/2-10)
					{
						tv_right_red.setText("0");
						tv_right_red.setVisibility(View.VISIBLE);
						tv_right_blue.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.GONE);
					}else {
						
						tv_red=start;
						if (tv_red<=50) {
							tv_right_red.setText(bigCheng(tv_red)+"");
							tv_right_red.setVisibility(View.VISIBLE);
							tv_left_red.setVisibility(View.GONE);
							mSeekBar.setPositions(0);
						}else {
							tv_left_blue.setText(bigCheng(tv_red)+"");
							tv_right_blue.setVisibility(View.GONE);
							tv_left_blue.setVisibility(View.VISIBLE);
						}
						mSeekBar.setPositions(start);
					}
				}else if (red_x>start&&red_x<mSeekBar.getview_w()) {
					param_red.setMargins(red_x, 0, 0, 0);
					tv_red=red_x;
					tv_right_blue.setVisibility(View.VISIBLE);
					if (tv_red<=50) {
						tv_right_red.setText(bigCheng(tv_red)+"");
						tv_right_red.setVisibility(View.VISIBLE);
						tv_left_red.setVisibility(View.GONE);
					}else {
						tv_left_red.setText(bigCheng(tv_red)+"");
						tv_right_red.setVisibility(View.GONE);
						tv_left_red.setVisibility(View.VISIBLE);
					}
					
					// Blue did not move, so its label is rebuilt from the stored tv_blue.
					if (tv_blue<=50) {
						tv_right_blue.setText(bigCheng(tv_blue)+"");
						tv_right_blue.setVisibility(View.VISIBLE);
						tv_left_blue.setVisibility(View.GONE);
					}else {
						tv_left_blue.setText(bigCheng(tv_blue)+"");
						tv_right_blue.setVisibility(View.GONE);
						tv_left_blue.setVisibility(View.VISIBLE);
					}
					mSeekBar.setPositions(red_x);
				}else if (red_x>=mSeekBar.getview_w()) {
					param_red.setMargins(mSeekBar.getview_w(), 0, 0, 0);
					tv_red=1000;
					tv_left_red.setText(1000+"");
					tv_right_red.setVisibility(View.GONE);
					tv_left_red.setVisibility(View.VISIBLE);
					mSeekBar.setPositions(mSeekBar.getview_w());
					
				}
			}
		// Both param objects are written back after every branch, including ones that changed only
		// one of them.
		ll_blue.setLayoutParams(param_blue);
		ll_red.setLayoutParams(param_red);
	}
	public interface PackUpListener
	{
		/**
		 * end is a pixel position, not a scaled value.
		 */
		void up(int end);
	}
	/**
	 * Picks one of three ranges: up to the zero point, where both handles reset and show "0";
	 * between that point and getview_w(); or beyond it, where start is clamped.
	 */
	public void setStart(int start ) {
		if (start<=mSeekBar.getviewWidth()/2-10) {
			this.start=start;
			this.tv_red=start;
			this.tv_blue=start;
			LayoutParams param_blue = (LayoutParams) ll_blue.getLayoutParams();
			LayoutParams param_red = (LayoutParams) ll_red.getLayoutParams();
			param_blue.setMargins(this.start, 0, 0, 0);
			param_red.setMargins(this.start+10, 0, 0, 0);
			ll_blue.setLayoutParams(param_blue);
			ll_red.setLayoutParams(param_red);
			tv_right_red.setText("0");
			tv_right_red.setVisibility(View.VISIBLE);
			tv_right_blue.setVisibility(View.GONE);
			tv_left_red.setVisibility(View.GONE);
			tv_left_blue.setVisibility(View.GONE);
		}else if (start>mSeekBar.getviewWidth()/2-10&&start<mSeekBar.getview_w())
		{
			this.start=start;
			this.blue_x=start;
			this.red_x=start;
			LayoutParams param_blue = (LayoutParams) ll_blue.getLayoutParams();
			LayoutParams param_red = (LayoutParams) ll_red.getLayoutParams();
			param_blue.setMargins(start, 0, 0, 0);
			param_red.setMargins(start+10, 0, 0, 0);
			ll_blue.setLayoutParams(param_blue);
			ll_red.setLayoutParams(param_red);
			tv_red=this.start;
			tv_blue=this.start;
			if (tv_red<=50) {
				tv_right_red.setText(bigCheng(tv_red)+"");
				tv_right_red.setVisibility(View.VISIBLE);
				tv_right_blue.setVisibility(View.GONE);
				tv_left_red.setVisibility(View.GONE);
				tv_left_blue.setVisibility(View.GONE);
				
			}
			else {
				tv_left_blue.setText(bigCheng(tv_red)+"");
				tv_right_red.setVisibility(View.GONE);
				tv_right_blue.setVisibility(View.GONE);
				tv_left_red.setVisibility(View.GONE);
				tv_left_blue.setVisibility(View.VISIBLE);
			}
			mSeekBar.setPositions(start);
		}else if (start>=mSeekBar.getview_w())
		{
			// Stores getview_w() rather than 1000 in tv_blue and tv_red, so getBlue and getRed
			// scale that width instead of returning 10000, even though the label shows 1000.
			this.start=mSeekBar.getview_w();
			this.tv_blue=mSeekBar.getview_w();
			this.tv_red=mSeekBar.getview_w();
			LayoutParams param_blue = (LayoutParams) ll_blue.getLayoutParams();
			LayoutParams param_red = (LayoutParams) ll_red.getLayoutParams();
			param_blue.setMargins(this.start, 0, 0, 0);
			param_red.setMargins(this.start+10, 0, 0, 0);
			ll_blue.setLayoutParams(param_blue);
			ll_red.setLayoutParams(param_red);
			tv_left_blue.setText(1000+"");
			tv_right_red.setVisibility(View.GONE);
			tv_right_blue.setVisibility(View.GONE);
			tv_left_red.setVisibility(View.GONE);
			tv_left_blue.setVisibility(View.VISIBLE);
			mSeekBar.setPositions(mSeekBar.getview_w());
			
		}
		Log.d("positions", start+"");
	}
	/**
	 * 返回左边拉的蓝色数
	 * @return
	 */
	public int getBlue() {
		// The far-end marker maps straight to 10000; scaling it would give 1250 * 10 = 12500.
		if (tv_blue==1000)
		{
			return 10000;
		}
		// Pixel 56 becomes "70" through bigCheng, then 700.
		int Blue=Integer.parseInt(bigCheng(tv_blue));
		Blue=Blue*10;
		return Blue;
	}
	/**
	 * 
	 * @return 返回拉到右边的数字
	 */
	public int getRed() {
		if (tv_red==1000)
		{
			return 10000;
		}
		int Red=Integer.parseInt(bigCheng(tv_red));
		Red=Red*10;
		return Red;
	}
	/**
	 * 根据传入的数值恢复红蓝两个滑块的位置和显示
	 */
	public void setNum(int red,int blue)
	{
		// Takes pixel positions in the units of tv_red/tv_blue, not the scaled numbers
		// getRed/getBlue return; passing 700 back would not restore 56.
		this.tv_blue=blue;
		this.tv_red=red;
		red_x=red;
		blue_x=blue;
		Log.d("saveObject",tv_blue+"");
		Log.d("saveObject",tv_red+"");
		Log.d("saveObject",blue_x+"");
		Log.d("saveObject",red_x+"");
		// Both x fields are set first, so each call compares against the other handle's restored
		// position; red is placed first, then blue, which may push red if it lies past it.
		onTouchred(red_x);
		onTouchblue(blue_x);
	}
	//设置松手监听
	public void setPackupListener(PackUpListener listener) {
		// Must be set before the red handle is first released, because onTouch calls it without a
		// null check.
		this.listener=listener;
	}
}
