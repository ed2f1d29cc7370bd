/*
 * Base for custom views that fill themselves while being constructed, from a layout id or from
 * CreateView, and then apply the background from getBackGroundId. The context passed in must be a
 * BaseActivity, because the constructor casts it.
 */
package com.solrolin.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends BaseViewImpl {
    protected View baseView;
    protected BaseActivity baseActivity;

    public BaseView(Context context) {
        this(context, null);
    }


    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;
        initViews(context);
    }

    /**
     * Runs from the constructor, before subclass fields are initialised, so getViewLayoutId and
     * CreateView must not depend on them. When CreateView returns null, nothing is added and
     * baseView stays null. Otherwise the view that is added comes from a second call to
     * CreateView.
     */
    public void initViews(Context context) {
        if (getViewLayoutId() == 0) {
            if (CreateView() == null) {
                return;
            } else {
                baseView = CreateView();
            }
        } else {
            baseView = inflate(context, getViewLayoutId(), null);
        }
        addView(baseView);
        setBackGround();
    }

    /**
     * An id that yields no drawable is used as a color. The default id 0 leaves the background
     * untouched.
     */
    @Override
    public void setBackGround() {
        if (getBackGroundId() != 0) {
            Drawable bg = getResources().getDrawable(getBackGroundId());
            if (bg == null) {
                baseView.setBackgroundColor(getResources().getColor(getBackGroundId()));
            } else {
                baseView.setBackgroundDrawable(bg);
            }
        }
    }

    public abstract int getViewLayoutId();

    public View getView(int id) {
        return baseView.findViewById(id);
    }

    @Override
    public void refreshView() {
        setBackGround();
    }

    public int getBackGroundIdFromString(String string) {
        return baseActivity.getBackGroundIdFromString(string);

    }

    @Override
    public int getBackGroundId() {
        return 0;
    }

    public View CreateView() {
        return null;
    }

}
