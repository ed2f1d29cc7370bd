/*
 * Declares what each screen fragment must provide: its layout, show and hide hooks, back-key
 * handling, result messages, title, main-page flag, background id and view.
 */
package com.solrolin.framework;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragmentImpl extends Fragment {

	protected abstract int getViewLayoutId();

	public abstract void onShow();

	public abstract void hide();

	public abstract boolean onBackPressed();

	public abstract boolean onKeyBack();

	public abstract void getResult(Message msg);

	public abstract String getTitle();

	public abstract boolean isMainPage();

	public abstract int getBackGroundId();

	public abstract View getViewFromView();
}
