/*
 * Collects a WiFi name and password in a dialog, checks them, and packs them into one byte frame
 * that is sent on a GetInfoThread. Each field is encoded with the prefix "22", then a length byte
 * sequence is placed in front of the fields. The result goes through CrcUtil.setParamCRC, and the
 * output is wrapped between the start byte 0x2A and the end byte 0x23. The close icon and the
 * cancel button only dismiss the dialog.
 */
package com.solrolin.reposeours.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.GetInfoThread;
import com.solrolin.reposeours.util.Utils;

public class WifiDialogFragment extends DialogFragment {
    private TextView tv_title, tv_name, tv_pwd;
    private EditText et_name, et_pwd;
    private Button btn_true, btn_close;
    private ImageView iv_close;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.dialog_wifi, null, false);
        tv_title = ((TextView) view.findViewById(R.id.tv_title));
        tv_name = ((TextView) view.findViewById(R.id.tv_name));
        tv_pwd = ((TextView) view.findViewById(R.id.tv_pwd));
        et_name = ((EditText) view.findViewById(R.id.et_name));
        et_pwd = ((EditText) view.findViewById(R.id.et_password));
        btn_true = (Button) view.findViewById(R.id.btn_true);
        btn_close = (Button) view.findViewById(R.id.btn_close);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        // When the stored "type" is "1", all labels are blanked; otherwise English labels are
        // used, and the password label is still left empty.
        if (Utils.getValue("type",getContext()).equals("1")) {
            tv_title.setText("");
            tv_name.setText("");
            tv_pwd.setText("");
            btn_true.setText("");
            btn_close.setText("");
        } else {
            tv_title.setText("WIFI SETTINGS");
            tv_name.setText("NAME");
            tv_pwd.setText("");
            btn_true.setText("confirm");
            btn_close.setText("cancel");
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiDialogFragment.this.getDialog().dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiDialogFragment.this.getDialog().dismiss();
            }
        });
        btn_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both field values are read before validation, and the encoded name is logged
                // even when the input is later rejected.
                String name = et_name.getText().toString();
                String pwd = et_pwd.getText().toString();
                Log.d("WifiDialogFragment",Utils.encode(name));

                // Checks run in order: an empty field is reported first, then a password shorter
                // than 8 characters. A frame is built only when both checks pass.
                if ((et_name.length() == 0) || et_pwd.length() == 0) {
                    Toast.makeText(getContext(), "\u5e10\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                } else if (et_pwd.length() < 8) {
                    Toast.makeText(getContext(), "\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e\u516b\u4f4d", Toast.LENGTH_SHORT).show();
                } else {

                    // Each field becomes "22" followed by the Utils.encode output, and
                    // Utils.change then turns that string into bytes.
                    byte[] nameAll = Utils.change("22"+ Utils.encode(name) +"");
                    byte[] password = Utils.change("22"+ Utils.encode(pwd)+"");
                    byte[] userPS = CrcUtil.concatAll(nameAll,password);
                    Utils.printHexString(nameAll);
                    byte s[] = {0x2A};
                    byte e[] = {0x23};
                    // The length value is the byte count of both encoded fields plus 3, written by
                    // Integer.toHexString as lowercase hex with no padding. For example, 5 + 9 + 3
                    // = 17 gives "11". Joining it with the empty array leaves the bytes unchanged.
                    byte[] all = CrcUtil.concatAll(new byte[]{},
                            Utils.change(Integer.toHexString(nameAll.length+ password.length +3)));
                    byte[] allata = CrcUtil.concatAll(all,userPS);
                    // Joining with an empty array adds nothing, so allataEnd holds the same bytes
                    // as allata.
                    byte[] allataEnd = CrcUtil.concatAll(allata, new byte[]{});
                    Utils.printHexString(allataEnd);
                    byte[] bytesCRC = CrcUtil.setParamCRC(allataEnd);
                    Utils.printHexString(bytesCRC);
                    // The output of setParamCRC for the length and the fields is placed between
                    // the single start byte and the single end byte.
                    byte[] result = CrcUtil.concatAll(CrcUtil.concatAll(s, bytesCRC), e);
                    Utils.printHexString(result);
                    // Sending runs on a new thread. The dialog shows its toast and dismisses right
                    // away, without waiting for the send to finish or checking whether it worked.
                    GetInfoThread getInfoThread = new GetInfoThread(result);
                    getInfoThread.start();
                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Please reconnect to WIFI", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            }
        });

        return view;
    }
}
