/*
 * Shows an about page with the app version, a service phone label and two agreement links. Their
 * texts are filled in English or left blank depending on the stored "type" value. initView, onShow
 * and the up callback from WifiFragment.CallListener all go through init. init finds the views
 * again, rewrites their texts and registers the click listeners again, so the page follows the
 * current "type" each time it is shown or notified. Tapping the phone label opens a PhoneDialog
 * that cannot be cancelled, and tapping either agreement starts XYActivity with "type" and "url"
 * extras.
 */
package com.solrolin.reposeours.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.ui.PhoneDialog;
import com.solrolin.reposeours.ui.XYActivity;
import com.solrolin.reposeours.util.Utils;

/**
 * Fragment about person detail
 */

public class PersonFragment extends ReposeBaseFragment implements WifiFragment.CallListener {
    /**
     * Labels looked up from fragment_person in init and assigned again on every init call.
     */
    private TextView tv_yhxy;
    private TextView tv_xsxy;
    private TextView tv_version;
    private TextView tv_phone;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    protected void initView() {
        setTitleViewHidden(true);
        init();
    }

    private void init() {
        tv_yhxy = view.findViewById(R.id.tv_yhxy);
        tv_xsxy = view.findViewById(R.id.tv_xsxy);
        tv_version = view.findViewById(R.id.tv_version);
        tv_phone = view.findViewById(R.id.tv_phone);

        // A stored "type" of "1" shows only the bare version number and blanks the other three
        // labels; any other value shows English captions. The value is read again on each init, so
        // a change appears on the next onShow or up call.
        if(Utils.getValue("type",getContext()).equals("1")){
            tv_version.setText(""+getAppVersionName(baseactivity));
            tv_phone.setText("");
            tv_yhxy.setText("");
            tv_xsxy.setText("");
        }else{
            tv_version.setText("SYSTEM VERSION :  V "+getAppVersionName(baseactivity));
            tv_phone.setText("SERVICE TEL : 4000000000");
            tv_yhxy.setText("User agreement");
            tv_xsxy.setText("Privacy agreement");
        }


        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneDialog dialog = new PhoneDialog();
                dialog.setCancelable(false);
                // With setCancelable(false), back presses and outside taps do not dismiss the
                // dialog.
                dialog.show(getFragmentManager(), "container");
            }
        });

        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
                if(Utils.getValue("type",getContext()).equals("0")){
                    url = "yhxy_z";
                }else{
                    url = "yhxy_z";
                }
                // A "type" extra of 0 marks the user agreement; the privacy link below sends 1
                // with its own url key.
                startActivity(new Intent(baseactivity, XYActivity.class).putExtra("type", 0).putExtra("url", url));
            }
        });

        tv_xsxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
                if(Utils.getValue("type",getContext()).equals("0")){
                    url = "yszc_z";
                }else{
                    url = "yszc_z";
                }
                startActivity(new Intent(baseactivity, XYActivity.class).putExtra("type", 1).putExtra("url", url));
            }
        });
    }

    /**
     * Looks up the package by its fixed name rather than by the context's own package name. A
     * lookup failure is printed and leaves versionName as "", and an empty versionName also
     * returns "".
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.solrolin.reposeours", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    @Override
    public void onShow() {
        super.onShow();
        ((MainActivity) baseactivity).choose(5);
        init();
    }

    @Override
    public void up() {
        init();
    }
}
