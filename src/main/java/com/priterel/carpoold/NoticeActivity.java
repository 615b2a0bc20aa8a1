/*
 * Shows the server's notice page in an embedded WebView with JavaScript on, under a title bar with
 * a back button. Links open inside the same WebView. The activity finishes when it stops, so
 * leaving the screen ends it instead of keeping it in the back stack.
 */
package com.priterel.carpoold;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoold.web.WEBDefine;

public class NoticeActivity extends AppCompatActivity implements View.OnClickListener{
    RelativeLayout back;
    TextView tv_top;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        init();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    public void init(){
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(R.string.menu_list1);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        String url= WEBDefine.URL+"/com/notice";
        webView.loadUrl(url);
        webView.setWebViewClient(new farmWebViewClient());

    }

    @Override
    public void onClick(View view) {
        if(view==back){
            finish();
        }
    }

    /**
     * Loading the URL itself and returning true keeps every followed link in this WebView rather
     * than handing it to another app.
     */
    private class farmWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
