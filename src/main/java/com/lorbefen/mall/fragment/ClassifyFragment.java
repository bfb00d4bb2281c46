/*
 * Shows the category page in a WebView with JavaScript on, and hands every link the page tries to
 * open to Nav instead of loading it in place. The layout is inflated in onCreateView, and the
 * WebView is set up only in onActivityCreated, once getView() returns the inflated view.
 */
package com.lorbefen.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbefen.mall.R;
import com.lorbefen.mall.application.CompanyConfiguration;
import com.lorbefen.mall.nav.Nav;

/**
 * 分类页：在 WebView 中显示分类页地址，页内链接交给 Nav 打开。
 */
public class ClassifyFragment extends BaseFragment {

    public static String TAG = ClassifyFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebView webView = (WebView) getView().findViewById(R.id.classify_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Nav.from(getActivity()).toUri(url);
                // Returning true stops the WebView from loading the URL itself, so the category
                // page stays shown while Nav opens the target.
                return true;
            }
        });
        webView.loadUrl(CompanyConfiguration.getInstance().getUrlCategories());
    }
}
