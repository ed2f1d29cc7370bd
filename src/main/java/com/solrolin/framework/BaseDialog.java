/*
 * A dialog whose window is sized each time it starts, using a width fixed at construction and a
 * height that defaults to wrap-content.
 */
package com.solrolin.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

public class BaseDialog extends Dialog {
	private int width;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public BaseDialog(Context context, int width) {
		super(context);
		this.width = width;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart, so the window is resized each time the dialog is shown; a
		// setHeight call made while it is showing applies only at the next show.
		getWindow().setLayout(width, height);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
