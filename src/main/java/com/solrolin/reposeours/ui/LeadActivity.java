/*
 * Plays a bundled intro video full-screen and, when it ends, either opens MainActivity or first
 * asks the user to accept the privacy and user agreements. onCreate measures the screen before
 * initView sizes the VideoView to it, then sets the video URI, and onResume starts playback. The
 * completion listener reads the stored "isAgress" flag: "1" goes straight to loadApp, while an
 * empty or other value opens a non-cancelable dialog whose two tabs load HTML pages from the
 * assets folder. Accepting stores "1" and continues, so later completions skip the dialog;
 * declining finishes the activity.
 */
package com.solrolin.reposeours.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.util.CommonUtils;
import com.solrolin.reposeours.util.RxUtils;
import com.solrolin.reposeours.util.SPUtils;

public class LeadActivity extends Activity {
    private static final String TAG = LeadActivity.class.getSimpleName();
    private VideoView mVideoView;
    /**
     * Screen size in pixels, filled by getScreenParams. initView copies these into the VideoView's
     * layout params, so they must be set first.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        // Must run before initView, otherwise the VideoView would be sized from width and height
        // fields that are still zero.
        getScreenParams();
        RxUtils.init(this);
        initView();
        final String uri = "android.resource://" + getPackageName() + "/" + R.raw.ddgup_01;
        // onCreate already runs on the UI thread, where runOnUiThread executes the runnable at
        // once, so the URI is set before onResume calls start().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVideoURI(Uri.parse(uri));
            }
        });
        //视频播放完后显示隐私协议或进入主页
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Any exception while reading the flag sends the user on to the main screen
                // instead of showing the dialog.
                try {
                    String isAgree = SPUtils.getString("isAgress");
                    // An empty value, or any value other than "1", means the agreement has not
                    // been accepted, so the dialog appears again after each playback.
                    if (TextUtils.isEmpty(isAgree)) {
                        showAgree();
                    } else {
                        if ("1".equals(isAgree)) {
                            loadApp();
                        } else {
                            showAgree();
                        }
                    }
                } catch (Exception e) {
                    loadApp();
                }
            }
        });
    }

    private void showAgree() {
        String str = "yszc_z";
        String url = "file:////android_asset/" + str + ".html";//这个就是h5源代码的名称
        // Non-cancelable, so back presses and outside taps cannot skip the choice; only the two
        // buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        final WebView tvContent = view.findViewById(R.id.web_view);
        final TextView tvTitle2 = view.findViewById(R.id.tvTitle2);
        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        // The two titles act as tabs: the tapped one turns black, the other gray (#888888), and
        // the WebView loads that tab's asset page.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "yszc_z";
                String url = "file:////android_asset/" + str + ".html";
                tvTitle.setTextColor(Color.parseColor("#000000"));
                tvTitle2.setTextColor(Color.parseColor("#888888"));
                tvContent.loadUrl(url);
            }
        });
        tvTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle2.setTextColor(Color.parseColor("#000000"));
                tvTitle.setTextColor(Color.parseColor("#888888"));
                tvContent.loadUrl("file:////android_asset/" + "yhxy_z" + ".html");
            }
        });
        // The first tab's page is loaded initially, matching the black first title.
        tvContent.loadUrl(url);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining closes this screen without starting MainActivity.
                finish();
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storing "1" makes the completion listener go directly to loadApp from then on.
                SPUtils.put("isAgress", "1");
                loadApp();
            }
        });
        dialog.show();//显示对话框
        // The window size is applied after show(): 288 dp wide by 467 dp tall, each converted to
        // pixels through CommonUtils.dpToPx.
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.height = CommonUtils.dpToPx(this, 467);
        attr.width = CommonUtils.dpToPx(this, 288);
        dialog.getWindow().setAttributes(attr);
        // Set after show() so the custom view replaces the content the AlertDialog installs when
        // it is first shown.
        dialog.setContentView(view);
    }

    private void loadApp() {
        startActivity(new Intent(LeadActivity.this, MainActivity.class));
        // Finishing removes the intro from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts playback each time the screen resumes; the URI was already set in onCreate.
        mVideoView.start();
    }

    /**
     * 得到设备的屏幕宽高
     */
    private void getScreenParams() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        Log.e(TAG, "screenWidth==" + screenWidth + ",screenHeight==" + screenHeight);
    }

    /**
     * 初始化视图
     */
    protected void initView() {
        mVideoView = (VideoView) findViewById(R.id.VideoView);
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        layoutParams.width = this.screenWidth;
        layoutParams.height = this.screenHeight;
        mVideoView.setLayoutParams(layoutParams);
    }
}
