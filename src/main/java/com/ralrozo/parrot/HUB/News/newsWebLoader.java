package com.ralrozo.parrot.HUB.News;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrozo.parrot.R;

/**
 * Shows one news page under its title; links open inside the same WebView.
 */
public class newsWebLoader extends Activity {
    /**
     * Set by the opener before it starts this activity.
     */
    public static String pageToLoad, title;

    WebView newsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_web_loader);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((TextView) findViewById(R.id.newsTitle)).setText(title);

        newsWebView = findViewById(R.id.newsWebView);
        newsWebView.getSettings().setJavaScriptEnabled(true);
        newsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        newsWebView.loadUrl(pageToLoad);
    }
}
