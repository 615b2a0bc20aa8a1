/*
 * Shows the server's comments page in a WebView with JavaScript on, reusing the notice layout with
 * a different title. The login token from CarPoolDataManager is added to the URL as the ltk query
 * parameter. Links stay inside the WebView, and the activity finishes when it stops.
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

import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.carpoold.web.WEBDefine;

public class ReviewActivity extends AppCompatActivity implements View.OnClickListener{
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
        tv_top.setText(R.string.menu_list4);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The token is read from the manager instance rather than through the static getter with a
        // context used elsewhere.
        String url= WEBDefine.URL+"/com/comments/?ltk="+ CarPoolDataManager.getIntance().getLtk();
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
     * Loading the URL itself and returning true keeps followed links in this WebView.
     */
    private class farmWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
