/*
 * Shows a title-less dialog with a transparent background, reusing the delete confirmation layout,
 * that offers to phone a fixed service number. Its labels are in Chinese or English according to
 * the stored "type" setting. Confirming starts a call directly when CALL_PHONE is granted and
 * otherwise opens the dialer with the number filled in; cancelling closes the dialog.
 */
package com.solrolin.reposeours.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.util.Utils;

public class PhoneDialog extends DialogFragment {
    private TextView tv_content;
    private TextView tv_title;
    private Button btn_confirm;
    private Button btn_close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same window setup as DeleteDialog: a transparent background and no title, so only the
        // layout's own styling shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.deletelayout, null,
                false);
        tv_content= (TextView) view.findViewById(R.id.tv_content);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        btn_confirm= (Button) view.findViewById(R.id.btn_confirm);
        btn_close = (Button) view.findViewById(R.id.btn_close);

        // Only "1" gives Chinese labels; every other value gives English ones.
        if (Utils.getValue("type",getContext()).equals("1")) {//中文
            tv_title.setText("客服电话");
            tv_content.setText("是否拨打 4000000000 ?");
            btn_confirm.setText("确定");
            btn_close.setText("取消");
        }else{//英文
            tv_content.setText("Do you dial 4000000000 ?");
            tv_title.setText("SERVICE TEL");
        btn_close.setText("cancel");
           btn_confirm.setText("confirm");


        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //没有拨号权限时打开拨号界面
                String action = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                // ACTION_CALL dials at once but needs CALL_PHONE. ACTION_DIAL needs no permission
                // and only fills in the dialer, so this choice never asks for the permission
                // itself.
                Intent intent = new Intent(action, Uri.parse("tel:" + "4000000000"));

                // The dialog stays open here, so it is still showing when the user returns from
                // the call.
                startActivity(intent);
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
