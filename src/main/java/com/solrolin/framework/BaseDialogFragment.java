/*
 * Base for dialog fragments that builds a BaseDialog, inflates and caches the content view, and
 * routes data requests through the hosting BaseActivity. getData passes the private handler to
 * getDataWithHandler. The handler dismisses loading for the message's what value, shows the
 * Result's error message as a toast on failure, and calls getResult only on success. baseactivity
 * is set in onAttach only when the host is a BaseActivity, and most methods depend on it.
 */
package com.solrolin.framework;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseDialogFragment extends BaseDialogFragmentImpl {
    protected LayoutInflater inflater;
    protected View view;
    protected Bundle mBundle;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. msg.what is the request id, and msg.obj must be a Result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            baseactivity.dissLoding(msg.what);
            Result rs = (Result) msg.obj;
            if (!rs.isSu()) {
                baseactivity.showToast(rs.getErrorMsg());
            } else {
                getResult(msg);
            }
        }
    };
    protected BaseActivity baseactivity;
    protected int pheight;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog dialog = new BaseDialog(baseactivity, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Read straight after setHeight, before any layout pass has measured the dialog.
        pheight = dialog.getHeight();
        return dialog;
    }

    /**
     * Keeps one view across onCreateView calls. A layout id of 0 gives an empty placeholder View.
     */
    public View baseInitView() {
        if (view == null) {
            if (getViewLayoutId() == 0) {
                view = new View(baseactivity);
            } else {
                view = inflater.inflate(getViewLayoutId(), null);
            }
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = baseInitView();
        // The cached view may still be attached to an earlier container, and adding a view that
        // already has a parent throws.
        removeParent(view);
        initView();
        // ColorDrawable(0) is fully transparent, so only the content view's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof BaseActivity)
            baseactivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After this line mBundle is never null; without arguments it is an empty Bundle.
        mBundle = getArguments() != null ? getArguments() : new Bundle();
        this.setCancelable(true);
        this.setStyle(STYLE_NO_TITLE, 0);
    }

    protected Bundle getBundle() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    protected void removeParent(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
        }
    }

    protected ViewGroup getParent(View view) {
        return (ViewGroup) view.getParent();
    }

    public void setView(View view) {
        this.view = view;
    }

    public long getData(int requestid, List<Object> objs, boolean islock) {
        return baseactivity.getDataWithHandler(requestid, objs, islock, handler);
    }

    public FrameworkApplication<?> getBaseApplication() {
        return ((FrameworkApplication<?>) getActivity().getApplication());
    }

    public int getBackGroundIdFromString(String string) {
        return baseactivity.getBackGroundIdFromString(string);
    }

    public BaseDialogFragment getOwnFragment() {
        return this;
    }

    @Override
    public void getResult(Message msg) {
    }
}
