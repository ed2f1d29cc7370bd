/*
 * Declares what a subclassed dialog fragment must provide: its layout id, view setup, and a
 * handler for Message results.
 */
package com.solrolin.framework;

import android.os.Message;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragmentImpl extends DialogFragment {

	protected abstract int getViewLayoutId();

	protected abstract void initView();

	public abstract void getResult(Message msg);
}
