/*
 * Loads the URL given in the URL extra into a WebView with JavaScript enabled, and copies each
 * page title the page reports into the title bar.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;

/**
 * Shows the web page of the "url" extra, with the page title in the title bar.
 */
public class WebViewActivity extends BaseFragmentActivity {

    /**
     * Extra key callers must use for the address to load.
     */
    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final TitleBar titleBar = (TitleBar) findViewById(R.id.web_title);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each page loaded, so the title follows navigation within the view.
                titleBar.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
