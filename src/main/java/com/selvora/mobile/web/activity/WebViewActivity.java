package com.selvora.mobile.web.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.mobile.web.wk.IWebView;

/** SDK网页：加载 getPageUrl()，页面参数拼接为查询参数，网页通过 YJSDK 接口调用SDK */
public class WebViewActivity extends Activity implements IWebView, IActionContainer {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PARAMS = "params";
    public static final String JS_INTERFACE_NAME = "YJSDK";

    protected WebView webView;
    private Bundle extras;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing params become an empty Bundle, so load can always iterate it.
        extras = getIntent().getBundleExtra(EXTRA_PARAMS);
        if (extras == null) {
            extras = new Bundle();
        }
        String url = getPageUrl();
        // A null URL skips the default layout and WebView setup. webView stays null, which
        // notifyDataChanged guards against.
        if (url == null) {
            return;
        }
        setContentView(getRes().layout("yj_web_activity"));
        webView = (WebView) findViewById(getRes().id("yj_web_view"));
        ((TextView) findViewById(getRes().id("yj_title_text"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(getRes().id("yj_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultSetting();
        webView.setWebViewClient(new WebViewClient());
        // Pages reach this object as the global YJSDK.
        webView.addJavascriptInterface(new WebViewJsInterfaceImp(this, this), JS_INTERFACE_NAME);
        load(url);
    }

    /** 页面地址，为null时由子类自行布局 */
    protected String getPageUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    protected ResLoader getRes() {
        return ResLoader.get(this);
    }

    protected WebSettings defaultSetting() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        return settings;
    }

    protected void loadJs(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the UI thread and needs API 19.
                webView.evaluateJavascript(js, null);
            }
        });
    }

    protected void sendAction(final int code, final Bundle data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BaseSDK.sendAction is always called on the UI thread, with this activity as
                // context.
                BaseSDK.sendAction(code, WebViewActivity.this, data);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void load(String url) {
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : extras.keySet()) {
            builder.appendQueryParameter(key, String.valueOf(extras.get(key)));
        }
        // The URL is built on the calling thread. Only loadUrl is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(builder.build().toString());
            }
        });
    }

    @Override
    public void tryGoBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back steps through page history first and finishes only at the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        tryGoBack();
    }

    @Override
    public void runJS(String js) {
        loadJs(js);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** 登录状态等变化后重新加载页面 */
    @Override
    public void notifyDataChanged(int code, Object data) {
        if (webView != null) {
            // reload repeats the current URL, including the query parameters added by load.
            webView.reload();
        }
    }
}
