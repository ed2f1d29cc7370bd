/*
 * Shows a bundled HTML page in a WebView, with the title chosen by the intent's "type" extra.
 * Tapping the action bar closes the activity.
 */
package com.solrolin.reposeours.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.SCUIActionBar;

public class XYActivity extends AppCompatActivity {
    WebView webView;
    private String url;
    private int type;
    SCUIActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_y);
        mActionBar = (SCUIActionBar) findViewById(R.id.mActionBar);
        mActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);

        // A missing "type" extra counts as 0 and gives the user-agreement title; any other value
        // gives the privacy title. A stored "type" of "1" blanks the title in both cases.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            if (Utils.getValue("type", this).equals("1")) {
                mActionBar.setMiddleText("");
            } else {
                mActionBar.setMiddleText("User agreement");
            }
        } else {
            if (Utils.getValue("type", this).equals("1")) {
                mActionBar.setMiddleText("");
            } else {
                mActionBar.setMiddleText("Privacy agreement");
            }
        }
        url = getIntent().getStringExtra("url");
        // The "url" extra is used as a file name under the app's assets, with ".html" appended.
        webView.loadUrl("file:////android_asset/" + url + ".html");
    }
}
