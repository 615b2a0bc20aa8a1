/*
 * Checks each web screen of the app. It sets a login token, starts the screen and compares the
 * WebView's last loaded URL with the page the screen should show. Each screen must then finish,
 * either on its back button or when its WebViewClient is handed a closing link.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priterel.carpoold.services.CarPoolDataManager;

import org.junit.Test;

public class WebScreensTest extends AppTest {
    /**
     * Asserts through Robolectric's shadow that the screen's WebView last loaded url, then returns
     * the view.
     */
    private static WebView webView(Activity screen, String url) {
        WebView web = (WebView) screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * Plays a page load as WebView would, calling onPageStarted before shouldOverrideUrlLoading,
     * so a screen that closes in either callback finishes.
     */
    private static void followLink(Activity screen, String url) {
        WebView web = (WebView) screen.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void eachWebScreenLoadsItsPageAndItsLinksClose() {
        // Sets the token both in stored settings and on the CarPoolDataManager instance; the pages
        // that need it carry it as ltk=t1.
        CarPoolDataManager.setLtk(app, "t1");
        CarPoolDataManager.getIntance().setLtk("t1");
        String base = "http://carpool.example/app2";

        Activity notice = start(NoticeActivity.class, new Intent());
        webView(notice, base + "/com/notice");
        click(notice, R.id.back);
        assertTrue(notice.isFinishing());

        Activity review = start(ReviewActivity.class, new Intent());
        webView(review, base + "/com/comments/?ltk=t1");
        click(review, R.id.back);
        assertTrue(review.isFinishing());

        Activity info = start(InfoActivity.class, new Intent());
        webView(info, base + "/help_d.php");
        click(info, R.id.back);
        assertTrue(info.isFinishing());

        Activity event = start(DriverEventActivity.class, new Intent());
        webView(event, base + "/com/event/201807?ltk=t1");
        followLink(event, base + "/com/event/back.php");
        assertTrue(event.isFinishing());

        Activity use = start(UseActivity.class, new Intent());
        // The help page comes from its own host rather than from base.
        webView(use, "http://helpdesk.example/app2/com/help/d/");
        followLink(use, base + "/com/help/back.php");
        assertTrue(use.isFinishing());

        String join = base + "/com/income_channel/join.php?id=1";
        // The join screen loads the url extra exactly as given.
        Activity joinWeb = start(JoinWebActivity.class, new Intent().putExtra("url", join));
        webView(joinWeb, join);
        followLink(joinWeb, base + "/com/income_channel/fin.php");
        assertTrue(joinWeb.isFinishing());
    }
}
