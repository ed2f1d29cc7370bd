/*
 * Builds a title-less Dialog around the loading layout and exposes its text, its cancel rules,
 * show and dismiss.
 */
package com.solrolin.reposeours.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrolin.reposeours.R;

/**
 * 加载中对话框
 */
public class KyLoadingBuilder {
    /**
     * This is read only in show(), so changing it while the dialog is showing takes effect at the
     * next show.
     */
    public boolean canCancel = false;
    private Dialog mDialog;
    private TextView tv_text;

    public KyLoadingBuilder(Context context) {
        mDialog = new Dialog(context);
        // It must be requested before setContentView, because Android rejects window features once
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        tv_text = (TextView) view.findViewById(R.id.tv_loading_text);
        mDialog.setContentView(view);
    }

    //返回键能否关闭
    public void setBackTouchable(boolean touchable) {
        canCancel = touchable;
    }

    public void setOutsideTouchable(boolean touchable) {
        // Unlike the back-key flag, this applies to the dialog immediately.
        mDialog.setCanceledOnTouchOutside(touchable);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    public void show() {
        mDialog.setCancelable(canCancel);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
