package com.selvora.mobile.web.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvora.common.ToastUtils;

/** 网页通用接口：提示和打开链接 */
public class DefaultJsInterface {
    private final Activity activity;
    private final WebView webView;

    public DefaultJsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void showTips(final String msg) {
        // JavascriptInterface methods run off the UI thread, so UI work is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastShow(activity, msg);
            }
        });
    }

    @JavascriptInterface
    public void open(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads in this same WebView. No page parameters are appended, unlike
                // WebViewActivity.load.
                webView.loadUrl(url);
            }
        });
    }

    protected Bundle getCurrentExtras() {
        return null;
    }
}
