package com.solrolin.framework;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
	private int width;
	private int height = -2;

	public BaseDialog(Context context, int width) {
		super(context);
		this.width = width;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// -2 为 WRAP_CONTENT
		getWindow().setLayout(width, height);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
