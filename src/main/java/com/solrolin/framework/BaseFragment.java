/*
 * Base for the stacked fragments that BaseActivityImpl shows and hides. The first onCreateView
 * builds a vertical LinearLayout with a TitleLayoutView on top and the subclass content below.
 * Every onCreateView then applies the background and runs initView and onShow. onShow updates the
 * hosting BaseActivity and the title. hide, which BaseActivityImpl.add calls on the outgoing
 * fragment, clears isOnShow and closes the keyboard. getData sends requests to the activity, and
 * the handler brings the replies back to getResult.
 */
package com.solrolin.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.List;

public abstract class BaseFragment extends BaseFragmentImpl {
    protected LayoutInflater inflater;
    protected LinearLayout view;
    protected Bundle mBundle;
    protected BaseActivity baseactivity;
    private TitleLayoutView impl;
    private boolean MainPage = false;
    private boolean haveAnimation = false;
    public boolean isOnShow = false;
    /**
     * Unlike the dialog base, failures also reach getResult. On failure msg.what is replaced by
     * 9999 only after loading for the original request id has been dismissed, so subclasses tell
     * failure from success by that code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            baseactivity.dissLoding(msg.what);
            Result rs = (Result) msg.obj;
            if (!rs.isSu()) {
                baseactivity.showToast(rs.getErrorMsg());
                msg.what = 9999;
                getResult(msg);
            } else {
                getResult(msg);
            }
        }
    };

    public View getView(int id) {
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The title view is created only together with the first content view, because
        // baseInitView adds impl to the layout only then. It is initialised only when
        // getTitleLayoutId is non-zero.
        if (view == null) {
            impl = new TitleLayoutView(baseactivity, null);
            if (getTitleLayoutId() != 0) {
                impl.setTitleViewId(getTitleLayoutId());
                impl.initView();
            }
        }
        view = (LinearLayout) baseInitView();
        // Detaches the cached view from an earlier container so that it can be returned again.
        baseactivity.removeParent(view);
        setBackGround();
        // initView and onShow run on every view creation, including when the cached view is
        // reused.
        initView();
        onShow();
        return view;
    }

    /**
     * Skipped until the fragment is added, because getResources needs the host. An id that yields
     * no drawable is used as a color; the default id is the platform's transparent color.
     */
    public void setBackGround() {
        if (getBackGroundId() != 0) {
            if (!isAdded())
                return;
            Drawable bg = getResources().getDrawable(getBackGroundId());
            if (bg == null) {
                view.setBackgroundColor(getResources().getColor(getBackGroundId()));
            } else {
                view.setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * The content comes from getViewLayoutId, else from getViewFromView, else an empty View, and
     * is added below the title view with MATCH_PARENT width and height.
     */
    public View baseInitView() {
        if (view == null) {
            View views = null;
            if (getViewLayoutId() == 0) {
                views = getViewFromView();
                if (views == null) {
                    views = new View(baseactivity);
                }
            } else {
                views = inflater.inflate(getViewLayoutId(), null);
            }
            view = new LinearLayout(baseactivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(params);
            view.addView(impl);
            view.addView(views, params);
        }
        return view;
    }

    protected abstract void initView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof BaseActivity) {
            baseactivity = (BaseActivity) activity;
            Log.i("onAttach", "onAttach");
        }
        super.onAttach(activity);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.i("Animation", enter + "+++");
        // Entering animations call onShow as well, so onShow can run twice for one appearance;
        // isOnShow marks whether it has already run.
        if (enter) {
            onShow();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public boolean isHaveAnimation() {
        return haveAnimation;
    }

    public void setHaveAnimation(boolean haveAnimation) {
        this.haveAnimation = haveAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setArguments may have filled mBundle before onCreate, so the arguments fill it only
        // while it is still null.
        if (mBundle == null)
            mBundle = getArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isOnShow = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public Bundle getBundle() {
        return mBundle == null ? new Bundle() : mBundle;
    }

    public long getData(int requestid, List<Object> objs, boolean islock) {
        return baseactivity.getDataWithHandler(requestid, objs, islock,
                handler);
    }


    /**
     * Tells the activity to show its tar view and turns on animations for later adds. The title is
     * refreshed on every call, but isOnShow only changes from false to true. Before onCreateView
     * builds impl, the method returns after the two activity calls.
     */
    @Override
    public void onShow() {
        Log.i("Animation", "onShow3");
        baseactivity.setTarViewHidden(false);
        baseactivity.setHaveAnimation(true);
        if (impl == null)
            return;
        impl.setTitle();
        if (isOnShow)
            return;
        isOnShow = true;
    }

    @Override
    public boolean onKeyBack() {
        return false;
    }

    /**
     * Called by BaseActivityImpl.add when another fragment is shown in place of this one.
     */
    @Override
    public void hide() {
        isOnShow = false;
        if (baseactivity != null) {
            baseactivity.hideSoftInput();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Arguments go to the platform only before the fragment is added. Afterwards, as when
     * BaseActivityImpl.add re-shows an existing fragment with a bundle, the bundle is kept only in
     * mBundle, which getBundle returns.
     */
    @Override
    public void setArguments(Bundle mBundle) {
        if (!isAdded())
            super.setArguments(mBundle);
        this.mBundle = mBundle;
    }

    public FrameworkApplication<?> getBaseApplication() {
        return ((FrameworkApplication<?>) getActivity().getApplication());
    }

    public int getBackGroundIdFromString(String string) {
        return baseactivity.getBackGroundIdFromString(string);
    }

    @Override
    public void getResult(Message msg) {
    }

    public TitleLayoutView getImpl() {
        return impl;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * These title helpers delegate to impl, which is null until onCreateView runs, so they belong
     * in initView or later.
     */
    public void setRightCustomView(int id, View.OnClickListener klick) {
        getImpl().setRightCustomView(id, klick);
    }

    public void setRightCustomView(String name, View.OnClickListener klick) {
        getImpl().setRightCustomView(name, klick);
    }

    public void setRightCustomView(View view, View.OnClickListener klick) {
        getImpl().setRightCustomView(view, klick);
    }

    public void setLeftCustomView(int id, View.OnClickListener klick) {
        getImpl().setLeftCustomView(id, klick);
    }

    public void setLeftCustomView(String name, View.OnClickListener klick) {
        getImpl().setLeftCustomView(name, klick);
    }

    public void setLeftCustomView(View view, View.OnClickListener klick) {
        getImpl().setLeftCustomView(view, klick);
    }

    public void setLeftCustomViewHidden(boolean hidden) {
        getImpl().setLeftHidden(hidden);
    }

    public void setRightCustomViewHidden(boolean hidden) {
        getImpl().setRightHidden(hidden);
    }

    public void setTitleViewHidden(boolean hidden) {
        if (hidden) {
            getImpl().setVisibility(View.GONE);
        } else {
            getImpl().setVisibility(View.VISIBLE);
        }
    }

    /**
     * BaseActivityImpl.pop reads this to find the fragment it cuts the stack back to.
     */
    @Override
    public boolean isMainPage() {
        return MainPage;
    }

    public void setMainPage(boolean mainPage) {
        MainPage = mainPage;
    }

    @Override
    public int getBackGroundId() {
        return android.R.color.transparent;
    }

    @Override
    public View getViewFromView() {
        return null;
    }

    /**
     * Zero means the title view is added to the layout but not initialised with a layout.
     */
    public int getTitleLayoutId() {
        return 0;
    }
}
