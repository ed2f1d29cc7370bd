/*
 * Builds an app title bar: a RelativeLayout whose height is chosen from the screen width and whose
 * background comes from baseActivity.getTitleBg(). CreateView assembles the default bar: a
 * centered title TextView with the id TITLEID, plus one RelativeLayout container on each side
 * anchored to it. The setLeft/RightCustomView overloads then place one child tagged LEFTID or
 * RIGHTID in those containers, reusing it when it already has the requested type. initView instead
 * inflates the layout set by setTitleViewId into the bar. The title and side setters need
 * CreateView to have run, since only it creates textView and the two containers.
 */
package com.solrolin.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleLayoutView extends BaseView {

	/**
	 * Fixed ids serve both for anchoring the side containers to the title and for finding the
	 * current side item with findViewById.
	 */
	public static final int TITLEID = 100001;

	public static final int LEFTID = 100002;

	public static final int RIGHTID = 100003;
	
	/**
	 * Both margins are static and held in dp, so a setter changes them for every instance.
	 */
	private static int RightMargin = 10;
	
	private  static int leftMargin = 10;

	private TextView textView;

	private int TitleViewId;

	private View LeftCustomView;

	private View RightCustomView;

	public TitleLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the bar from the inflated layout instead of the default title and side containers.
	 */
	public void initView() {
		// Clears any earlier bar so repeated calls don't stack views.
		removeAllViews();
		RelativeLayout titleLayout = new RelativeLayout(baseActivity);
		RelativeLayout.LayoutParams params = null;
		
		// Height in pixels by exact screen width: 240 gives 26, 320 gives 38, 480 gives 75, 720
		// gives 96, and any other width, such as 1080, keeps 150.
		int size = getResources().getDisplayMetrics().widthPixels;
		int height = 150;
		if(size == 240){
			height=26;
		}else if(size == 320){
			height=38;
		}else if(size == 480){
			height=75;
		}else if(size == 720){
			height=96;
		}
		titleLayout.setLayoutParams(params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		// A title background id of 0 means none was given, so the bar falls back to black.
		if (baseActivity.getTitleBg() != 0) {
			Drawable drawable = getResources().getDrawable(
					baseActivity.getTitleBg());
			if (drawable != null) {
				titleLayout.setBackgroundDrawable(drawable);
				// The bar grows to the drawable's minimum height but never shrinks below the
				// width-based value.
				if (params.height < drawable.getMinimumHeight()) {
					params.height = drawable.getMinimumHeight();
				}
			} else {
				// If getDrawable returns null, the same id is read as a color resource.
				titleLayout.setBackgroundColor(getResources().getColor(
						baseActivity.getTitleBg()));
			}
		} else {
			titleLayout
					.setBackgroundColor(getResources().getColor(android.R.color.black));
		}
		View view = inflate(baseActivity, getViewLayoutId(), null);
		// The inflated layout spans the full width and uses params.height, which may already have
		// been raised to fit the background.
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, params.height);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(view, p1);
		// Stored as baseView and attached before setBackGround runs.
		baseView = titleLayout;
		addView(baseView);
		setBackGround();
	}

	@Override
	public View CreateView() {
		RelativeLayout.LayoutParams params = null;
		RelativeLayout titleLayout = new RelativeLayout(baseActivity);
		// Same height and background rules as initView; the two copies must be kept in step.
		int size = getResources().getDisplayMetrics().widthPixels;
		int height = 150;
		if(size == 240){
			height=26;
		}else if(size == 320){
			height=38;
		}else if(size == 480){
			height=75;
		}else if(size == 720){
			height=96;
		}
		titleLayout.setLayoutParams(params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,height));
		if (baseActivity.getTitleBg() != 0) {
			Drawable drawable = getResources().getDrawable(
					baseActivity.getTitleBg());
			if (drawable != null) {
				titleLayout.setBackgroundDrawable(drawable);
				if (params.height < drawable.getMinimumHeight()) {
					params.height = drawable.getMinimumHeight();
				}
			} else {
				titleLayout.setBackgroundColor(getResources().getColor(
						baseActivity.getTitleBg()));
			}
		} else {
			titleLayout
					.setBackgroundColor(getResources().getColor(android.R.color.black));
		}

		// 标题栏Text
		textView = new TextView(baseActivity);
		// This id is what the side containers' LEFT_OF and RIGHT_OF rules refer to.
		textView.setId(TITLEID);
		// Title text comes from baseActivity.getOldFragment(); a null title leaves the text empty.
		String title = baseActivity.getOldFragment().getTitle();
		if (title != null)
			textView.setText(title);
		textView.setTextSize(16);
		textView.setTextColor(getResources().getColor(android.R.color.white));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(textView, params2);

		// Left container: pinned to the parent's left and vertically centered, ending before the
		// title, with a left margin from getLeftMargin.
		LeftCustomView = new RelativeLayout(baseActivity);

		params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = getLeftMargin();
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// 放到标题栏的左边
		params2.addRule(RelativeLayout.LEFT_OF, TITLEID);// 按照ID在之左边

		titleLayout.addView(LeftCustomView, params2);

		// Right container mirrors the left one, starting after the title and pinned to the
		// parent's right.
		RightCustomView = new RelativeLayout(baseActivity);

		params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.rightMargin = getRightMargin();
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 放到标题栏的右边
		params2.addRule(RelativeLayout.RIGHT_OF, TITLEID);// 按照ID在之右边

		titleLayout.addView(RightCustomView, params2);
		return titleLayout;
	}

	public void setTextViewColor(int id) {
		textView.setTextColor(id);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	public void setTitleViewHidden(boolean hidden) {
		if (hidden)
			TitleLayoutView.this.setVisibility(View.GONE);
		else
			TitleLayoutView.this.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置左边自定义View
	 */
	public void setLeftCustomView(View cumstomView, OnClickListener listener) {
		// A supplied left view is added only once: if any LEFTID child exists, including a text or
		// icon set by the other overloads, the call does nothing.
		if (LeftCustomView.findViewById(LEFTID) != null) {
			return;
		}
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// 放到标题栏的左边

		cumstomView.setId(LEFTID);
		// addView throws IllegalStateException for a view that already has a parent, and
		// baseActivity.removeParent is called before it.
		baseActivity.removeParent(cumstomView);
		// 加载自定义View
		((RelativeLayout) LeftCustomView).addView(cumstomView, params2);
		// 设置监听
		cumstomView.setOnClickListener(listener);
	}
	
	/**
	 * Reuses an existing LEFTID TextView and only changes its text and click handler; any other
	 * LEFTID child, or none, is replaced by a new white 18sp TextView.
	 */
	public void setLeftCustomView(String text, OnClickListener onClickListener) {
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// 放到标题栏的左边
		
		TextView cumstomView = null;
		View customViewc = LeftCustomView.findViewById(LEFTID);		
		
		if (customViewc instanceof TextView) {
			cumstomView = (TextView)customViewc;
		}else{
			((RelativeLayout) LeftCustomView).removeView(customViewc);
			cumstomView = new TextView(baseActivity);
			cumstomView.setTextSize(18);
			cumstomView.setId(LEFTID);
			cumstomView.setTextColor(getResources().getColor(android.R.color.white));
			// 加载自定义View
			((RelativeLayout) LeftCustomView).addView(cumstomView, params2);
		}
		
		cumstomView.setText(text);
		
		// With a null listener, the left text acts as a back button through baseActivity.back();
		// each call sets a new click handler, replacing the previous one.
		cumstomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {
				if(onClickListener != null){
					onClickListener.onClick(view);
				}else{
					baseActivity.back();
				}
			}
		});
	}
	
	/**
	 * Only the LEFTID child's visibility changes, and only if one has been set.
	 */
	public void setLeftHidden(boolean hidden){
		View customView = LeftCustomView.findViewById(LEFTID);
		if(customView != null){
			if(hidden){
				customView.setVisibility(View.GONE);
			}else{
				customView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置左边图标.通过图片资源id设置
	 */
	public void setLeftCustomView(int resId, OnClickListener onClick) {
		// The icon is fixed at 25 by 25 dp, converted to pixels by DpUtil.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				DpUtil.Dp2Px(baseActivity, 25), DpUtil.Dp2Px(
						baseActivity, 25));
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的左边
		 params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView cumstomView = null;
		View customViewc = LeftCustomView.findViewById(LEFTID);
		// An existing LEFTID ImageView is reused with its original layout params; otherwise the
		// old child, if any, is swapped for a new ImageView.
		if (customViewc instanceof ImageView) {
			cumstomView = (ImageView)customViewc;
		}else{
			((RelativeLayout) LeftCustomView).removeView(customViewc);
			cumstomView = new ImageView(baseActivity);
			// 加载自定义View
			((RelativeLayout) LeftCustomView).addView(cumstomView, params2);
			cumstomView.setId(LEFTID);
		}
		cumstomView.setImageResource(resId);

		// As with the left text, a null listener falls back to baseActivity.back().
		cumstomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {
				if(onClick != null){
					onClick.onClick(view);
				}else{
					baseActivity.back();
				}
			}

		});
	}

	/**
	 * Same add-once rule as the left view overload, keyed on RIGHTID.
	 */
	public void setRightCustomView(View cumstomView, OnClickListener listener) {
		if(RightCustomView.findViewById(RIGHTID) != null){
			return;
		}
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 放到标题栏的右边
		baseActivity.removeParent(cumstomView);
		cumstomView.setId(RIGHTID);
		// 加载自定义View
		((RelativeLayout) RightCustomView).addView(cumstomView, params2);
		// 设置监听
		cumstomView.setOnClickListener(listener);
	}
	
	/**
	 * Right text is 16sp where the left is 18sp, and with a null listener a click does nothing;
	 * there is no back fallback on this side.
	 */
	public void setRightCustomView(String text, OnClickListener onClickListener) {
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 放到标题栏的右边
		
		TextView cumstomView = null;
		View customViewc = RightCustomView.findViewById(RIGHTID);		
		
		if (customViewc instanceof TextView) {
			cumstomView = (TextView)customViewc;
		}else{
			((RelativeLayout) RightCustomView).removeView(customViewc);
			cumstomView = new TextView(baseActivity);
			cumstomView.setTextSize(16);
			cumstomView.setId(RIGHTID);
			cumstomView.setTextColor(getResources().getColor(android.R.color.white));
			// 加载自定义View
			((RelativeLayout) RightCustomView).addView(cumstomView, params2);
		}
		
		cumstomView.setText(text);
		
		cumstomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {
				if(onClickListener != null){
					onClickListener.onClick(view);
				}
			}
		});
	}
	
	public void setRightHidden(boolean hidden){
		View customView = RightCustomView.findViewById(RIGHTID);
		if(customView != null){
			if(hidden){
				customView.setVisibility(View.GONE);
			}else{
				customView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors the left icon overload, except that a null listener leaves clicks with no effect.
	 */
	public void setRightCustomView(int resId, final OnClickListener onClick) {
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				DpUtil.Dp2Px(baseActivity, 25), DpUtil.Dp2Px(
						baseActivity, 25));
		// 放到标题栏的中间
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		// 放到标题栏的右边
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView cumstomView = null;
		View customViewc = RightCustomView.findViewById(RIGHTID);
		if (customViewc instanceof ImageView) {
			cumstomView = (ImageView)customViewc;
		}else{
			((RelativeLayout) RightCustomView).removeView(customViewc);
			cumstomView = new ImageView(baseActivity);
			// 加载自定义View
			((RelativeLayout) RightCustomView).addView(cumstomView, params2);
			cumstomView.setId(RIGHTID);
		}
		cumstomView.setImageResource(resId);

		cumstomView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {
				if(onClick != null){
					onClick.onClick(view);
				}
			}

		});
	}

	/**
	 * Layout resource that initView inflates; 0 unless setTitleViewId was called first.
	 */
	@Override
	public int getViewLayoutId() {
		return TitleViewId;
	}

	public void setTitleViewId(int titleViewId) {
		this.TitleViewId = titleViewId;
	}

	public View getLeftCustomView() {
		return LeftCustomView;
	}

	/**
	 * Swaps only the reference: the new view is not added to the bar, and the later overloads cast
	 * it to RelativeLayout.
	 */
	public void setLeftCustomView(View leftCustomView) {
		LeftCustomView = leftCustomView;
	}

	public View getRightCustomView() {
		return RightCustomView;
	}

	public void setRightCustomView(View rightCustomView) {
		RightCustomView = rightCustomView;
	}

	/**
	 * Returns pixels: the stored dp value is converted through DpUtil.Dp2Px on each call.
	 */
	public int getLeftMargin() {
		return DpUtil.Dp2Px(baseActivity, leftMargin);
	}

	/**
	 * Affects only containers created by later CreateView calls, since existing layout params keep
	 * their margin.
	 */
	public void setLeftMargin(int leftMargin) {
		TitleLayoutView.leftMargin = leftMargin;
	}

	public int getRightMargin() {
		return DpUtil.Dp2Px(baseActivity, RightMargin);
	}

	public void setRightMargin(int rightMargin) {
		RightMargin = rightMargin;
	}
	
	/**
	 * Unlike CreateView, this passes a null title straight to setText.
	 */
	public void setTitle() {
		textView.setText(baseActivity.getOldFragment().getTitle());
	}
}
