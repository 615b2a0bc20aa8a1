/*
 * Shows the event web page, passing the login token as the ltk query parameter. The screen closes
 * itself when the back button is tapped, when a link contains back.php or when the screen stops.
 */
package com.priterel.carpoold;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.WEBDefine;

public class DriverEventActivity  extends AppCompatActivity implements View.OnClickListener {

    WebView webView;
    TextView tv_top;
    RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        init();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    public void init() {
        webView = (WebView) findViewById(R.id.webview);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Cache and history are cleared so each visit loads the page fresh.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        String url= WEBDefine.URL +"/com/event/201807?ltk="+ CarPoolDataManager.getLtk(this);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The logged URL leaves out the ltk token.
        Log.e("url",WEBDefine.URL +"/com/event/201807");
        webView.loadUrl(url);
        webView.setWebViewClient(new farmWebViewClient());
    }
    @Override
    public void onClick(View v) {
        if(v==back){
            finish();
        }
    }

    private class farmWebViewClient extends WebViewClient {
        /**
         * Returning true keeps every navigation inside this WebView instead of handing it to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.contains("back.php")){
                finish();
            }else{
                view.loadUrl(url);
            }
            return true;
        }
    }

}
