/*
 * Contract for a web page host: its WebView, loading a URL, going back, running scripts and
 * reading the page's extras.
 */
package com.selvora.mobile.web.wk;

import android.os.Bundle;
import android.webkit.WebView;

/** SDK网页 */
public interface IWebView {
    WebView getWebView();

    void load(String url);

    void tryGoBack();

    void runJS(String js);

    /** 页面参数 */
    Bundle getExtras();
}
