/*
 * Shows the server's help page in a WebView with JavaScript on. The back button closes the screen,
 * and onStop also finishes it, so it is not kept on the back stack once hidden.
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

public class InfoActivity extends AppCompatActivity implements View.OnClickListener{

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

    public void init() {
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(R.string.use);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The help page path is added to the shared server base URL from WEBDefine.
        String url = WEBDefine.URL + "/help_d.php";
        webView.loadUrl(url);
        webView.setWebViewClient(new farmWebViewClient());
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            finish();
        }
    }

    private class farmWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link the page opens is loaded into this same WebView, so navigation stays
            // inside the screen.
            view.loadUrl(url);

            return true; // 응용프로그램이 처리
        }
    }

}
