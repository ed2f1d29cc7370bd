/*
 * Shows a title-less confirmation dialog with a transparent window background, labelled in Chinese
 * when the stored "type" setting is "1" and in English otherwise. Confirming removes one of two
 * stored entries, chosen by the stored "delete_type" setting, then closes the dialog and shows a
 * toast in the same language. Cancelling only closes it.
 */
package com.solrolin.reposeours.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.util.Utils;

public class DeleteDialog extends DialogFragment {
    private TextView tv_content;
    private TextView tv_title;
    private Button btn_confirm;
    private Button btn_close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout's own
        // background shows. The title feature is dropped so the layout fills the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.deletelayout, null,
                false);
        tv_content= (TextView) view.findViewById(R.id.tv_content);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        btn_confirm= (Button) view.findViewById(R.id.btn_confirm);
        btn_close = (Button) view.findViewById(R.id.btn_close);

        // Any "type" other than "1", including an empty value, falls through to the English
        // labels.
        if (Utils.getValue("type",getContext()).equals("1")) {//中文
            tv_title.setText("提示");
            tv_content.setText("确定删除吗?");
            btn_confirm.setText("确定");
            btn_close.setText("取消");
        }else{//英文
            tv_content.setText("Confirm deletion？");
            tv_title.setText("prompt");
            btn_close.setText("cancel");
            btn_confirm.setText("confirm");

        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" removes the entry stored as "MOOD - 1"; every other "delete_type" value
                // removes "MOOD - 2".
                if(Utils.getValue("delete_type",getContext()).equals("0")) {
                    Utils.RemoveObject(getContext(), "MOOD - 1");
                }else{
                    Utils.RemoveObject(getContext(), "MOOD - 2");
                }
                // Dismissal comes before the toast, so the confirmation message appears once the
                // dialog has closed.
                dismiss();
                if (Utils.getValue("type",getContext()).equals("1")) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), "Delete the success", Toast.LENGTH_SHORT).show();


                }

            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
