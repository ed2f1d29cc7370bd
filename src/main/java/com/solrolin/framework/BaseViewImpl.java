/*
 * Abstract LinearLayout declaring the background and refresh hooks that BaseView implements.
 */
package com.solrolin.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseViewImpl extends LinearLayout {
	public BaseViewImpl(Context context) {
		this(context, null);
	}

	public BaseViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setBackGround();

	public abstract void refreshView();

	/**
	 * BaseView's setBackGround treats 0 as no background.
	 */
	public abstract int getBackGroundId();
}
