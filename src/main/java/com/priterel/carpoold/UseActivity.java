/*
 * Shows the help page in a WebView with JavaScript on and closes itself when the page navigates to
 * a URL containing back.php. The layout's back bar is hidden, so that link and the system back key
 * are what close the screen.
 */
package com.priterel.carpoold;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class UseActivity extends AppCompatActivity {

    WebView       webView;
    RelativeLayout       back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use);

        initRes();
    }

    private void initRes(){
        webView = (WebView)findViewById(R.id.webview);
        webView.loadUrl("http://helpdesk.example/app2/com/help/d/");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked as each page starts loading, so the web content can close the activity
                // by linking to back.php; the load itself still goes on through super.
                if(url.contains("back.php")){
                    finish();
                }
                super.onPageStarted(view, url, favicon);
            }
        });

        back = (RelativeLayout)findViewById(R.id.back);
        // The listener set below stays attached, but it cannot be tapped while the bar is GONE.
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
