/*
 * Hosts a full-screen payment page in a WebView. onCreate reads the pay URL, order id, amount and
 * background key from the Intent, loads the URL with a Referer header, and registers this activity
 * as the JavaScript bridge "AndroidCallBack". SampleWebViewClient hands app-scheme links to
 * Utils.jumpUri, and after each page load it injects scripts that call back into openImage or pass
 * an inline script to getScriptCode. For the "alipay" background, a race between getScriptCode and
 * a 1.5 second timer, tracked by isJudgeScript and isTimeShow, decides whether the background
 * layout or the page stays visible. payCallback reports the order at most once, either when the
 * first link is clicked or when the activity finishes.
 */
package com.selvora.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvora.common.Log;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.utils.FileUtils;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.WebViewKeyBoard;
import com.selvora.mobile.web.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YJWebReActivity extends WebViewActivity {

    public static final String BACKGROUND_WX = "weixin";
    public static final String BACKGROUND_ALIPAY = "alipay";
    public static final String BACKGROUND_UPMP = "upmp";
    //页面背景
    public static final String EXTRA_BACKGROUND = "bg";
    //站点
    public static final String EXTRA_REFERER = "referer";
    //支付地址
    public static final String EXTRA_PAY_URL = "pay_url";
    //支付订单号
    public static final String EXTRA_ORDER_ID = "order_id";
    //支付金额
    public static final String EXTRA_PAY_AMOUNT = "pay_amount";


    /**
     * mOrderId is set to null by payCallback once it has been reported, so a null id means there
     * is nothing left to send.
     */
    private String mPath, mOrderId, mOrderAmount;
    private RelativeLayout mRelativeLayout;
    private TextView mTextBtnClose;
    private String selectBgStr = "";
    private Dialog mProgressdialog = null;
    /**
     * Set from the result of Utils.jumpUri when an app-scheme link is handed off, and onResume
     * then finishes the activity when the user comes back.
     */
    private boolean isLoadedUri = false;
    /**
     * 在带跳转的支付时，已经完成了对支付页面的script脚本进行了判断
     */
    private boolean isJudgeScript = false;
    /**
     * 在有跳转的支付时，已经在1.5秒后显示了页面，之后就不需要显示带跳转的迅捷快钱支付的中间页面
     */
    private boolean isTimeShow = false;


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getRes().layout("yj_web_recharge"));

        WebViewKeyBoard.assistActivity(this);

        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_PAY_URL);
        mOrderId = intent.getStringExtra(EXTRA_ORDER_ID);
        mOrderAmount = intent.getStringExtra(EXTRA_PAY_AMOUNT);
        selectBgStr = intent.getStringExtra(EXTRA_BACKGROUND);

        webView = (WebView) findViewById(getRes().id("gr_web_recharge"));

        mRelativeLayout = (RelativeLayout) findViewById(getRes().id("gr_web_recharge_layout"));
        mTextBtnClose = (TextView) findViewById(getRes().id("gr_web_recharge_close"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        mTextBtnClose.setVisibility(View.VISIBLE);
        // This cancelable spinner stays up until cancelProgressdialog runs from onPageFinished or
        // finish.
        mProgressdialog = ProgressDialog.show(this, "", "加载中...", false, true);

        // getDrawableId returns 0 for an empty key or for any key other than "alipay", so only
        // that key gets an image background. For any non-empty key it also leaves the WebView
        // GONE, and both branches below make it visible again.
        int id = getDrawableId(selectBgStr);

        if (id == 0) {
            Log.i("bg", "enter ");
            mRelativeLayout.setBackgroundResource(getRes().color("yj_black"));
            webView.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayout.setBackgroundResource(id);
            mRelativeLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
        }

        WebSettings settings = defaultSetting();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setAppCachePath(FileUtils.getCachePath(this));
        // 1024 * 1024 * 20 = 20,971,520 bytes, which is 20 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);

        Map<String, String> extraHeaders = new HashMap<>();
        String referer = intent.getStringExtra(EXTRA_REFERER);
        // A missing or empty referer extra falls back to the domain held by YJState.
        if (TextUtils.isEmpty(referer)) {
            referer = YJState.get().getDomain();
        }
        extraHeaders.put("Referer", referer);


        if (BACKGROUND_WX.equals(selectBgStr)) {
            Log.i("BACKGROUND_WX");
            webView.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(mPath, extraHeaders);
        Log.i("webView:" + webView.getVisibility());

        // This bridge name must match the "AndroidCallBack" name formatted into the injected
        // scripts, or their window.AndroidCallBack calls find no object.
        webView.addJavascriptInterface(this, "AndroidCallBack");

        // 设置WebView不使用默认浏览器，所有页面的跳转均在WebView内进行
        webView.setWebViewClient(new SampleWebViewClient());

        mTextBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps the background key to a drawable id. "alipay" picks the portrait or landscape image
     * from the current orientation, and any other key yields 0. For example, key "alipay" in
     * landscape gives the yj_alipay_land id.
     */
    private int getDrawableId(String bg) {
        int id = 0;
        if (!TextUtils.isEmpty(bg)) {
            webView.setVisibility(View.VISIBLE);
            Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
            boolean isPort = true;
            if (mConfiguration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                isPort = false;
            }
            if (bg.equals(BACKGROUND_ALIPAY) && isPort) {
                id = getRes().drawable("yj_alipay_port");
            } else if (bg.equals(BACKGROUND_ALIPAY) && !isPort) {
                id = getRes().drawable("yj_alipay_land");
            } else if (bg.equals(BACKGROUND_WX)) {

            }
            webView.setVisibility(View.GONE);
        }
        return id;
    }


    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isHandle;
            Log.i("url : " + url);
            // Links with these prefixes go to Utils.jumpUri instead of loading in the WebView, and
            // returning true keeps the WebView from loading them. If jumpUri reports false, the
            // page is closed.
            if (url.startsWith("alipay") || url.startsWith("weixin") || url.startsWith("mqqwpa")) {
                isLoadedUri = Utils.jumpUri(YJWebReActivity.this, url, null);
                if (!isLoadedUri) {
                    Log.i("YJWebReActivity shouldOverrideUrlLoading isLoadedUri is false, close web page");
                    close();
                }
                isHandle = true;
            } else {
                isHandle = super.shouldOverrideUrlLoading(view, url);
            }
            return isHandle;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The link hook is injected for every non-empty background key, but the button hook
            // only for "weixin".
            if (!TextUtils.isEmpty(selectBgStr)) {
                loadOpenImageJS();
                if (selectBgStr.equals(BACKGROUND_WX)) {
                    loadCloseJS();
                }
            }
            if (BACKGROUND_ALIPAY.equals(selectBgStr)) {
                mRelativeLayout.setVisibility(View.VISIBLE);
                try {
                    // Sends the text of the page's second script element, wrapped in script tags,
                    // to getScriptCode. That callback arrives on a bridge thread, not the UI
                    // thread.
                    loadJs(String.format("javascript:window.%s.getScriptCode('<script>'+" +
                            "document.getElementsByTagName('script')[1].innerHTML" +
                            "+'</script>');", "AndroidCallBack"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Handler is created on the UI thread, so showWebView runs there after 1500
                // ms. It only reveals the page if getScriptCode has not judged a script by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWebView();
                    }
                }, 1500);
            } else {
                mRelativeLayout.setVisibility(View.GONE);
            }

            // Runs after every page load, redirects included, so the spinner closes on the first
            // finished page.
            cancelProgressdialog();
        }


    }

    /**
     * This is the timer side of the race. It sets isTimeShow so that later getScriptCode calls are
     * ignored, and it only reveals the page when no script has been judged yet.
     */
    private void showWebView() {
        Log.i("showWebView");
        isTimeShow = true;
        if (!isJudgeScript) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRelativeLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Called from both onPageFinished and finish, so it checks for null and isShowing first and
     * catches any error from dismiss.
     */
    private void cancelProgressdialog() {
        try {
            if (null != mProgressdialog && mProgressdialog.isShowing()) {
                mProgressdialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Bridge callback from the script injected in onPageFinished. It acts only for the "alipay"
     * background and a non-empty script, and only before showWebView has run.
     */
    @JavascriptInterface
    public void getScriptCode(final String script) {
        if (!TextUtils.isEmpty(script) && BACKGROUND_ALIPAY.equals(selectBgStr)) {
            if (isTimeShow) {
                Log.i("isTimeShow, not need to get script code");
            } else {
                try {
                    // Lazily matches the first setTimeout(function(){...}, N); block, including
                    // newlines inside the body. If the matched text contains ("payUrl").click(),
                    // the page is hidden behind the background layout.
                    String regex = "setTimeout\\(function\\s*\\(\\)\\s*\\{((?:.|\\n)*?)\\}\\,\\s*\\d+\\)\\;";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(script);
                    boolean find = m.find();
                    if (find && !TextUtils.isEmpty(m.group()) && m.group().contains("(\"payUrl\").click()")) {

                        Log.i("find payUrl click");
                        // Bridge calls arrive off the UI thread, so the view changes are posted to
                        // it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRelativeLayout.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when nothing matched or matching threw, and this alone stops
                // showWebView from revealing the page later.
                isJudgeScript = true;
            }
        }
    }

    /**
     * Called by the onclick hook that loadOpenImageJS puts on the page's first anchor. The img
     * argument is not used; the click only triggers the order report.
     */
    @JavascriptInterface
    public void openImage(String img) {
        payCallback();
    }

    @JavascriptInterface
    public void pay_success() {
        Log.d("JavascriptInterface pay_success");
    }

    /**
     * %s is replaced with the bridge name, and the hook targets only the first anchor element on
     * the page.
     */
    private void loadOpenImageJS() {
        String js = "(function(){" +
                "var objs = document.getElementsByTagName(\"a\");" +
                "objs[0].onclick=function()" +
                "{" +
                "window.%s.openImage(this.src);  " +
                "}" +
                "})()";

        js = String.format(js, "AndroidCallBack");
        loadJs(js);
    }

    /**
     * Follows the same pattern as loadOpenImageJS, but hooks the first button element and routes
     * its click to close on the bridge.
     */
    private void loadCloseJS() {
        String js = "(function(){" +
                "var objs = document.getElementsByTagName(\"button\");" +
                "objs[0].onclick=function()" +
                "{" +
                "window.%s.close();}" +
                "})()";

        js = String.format(js, "AndroidCallBack");
        loadJs(js);
    }

    /**
     * Sends action 303 with the order id, the background key as pay type, and the amount. It then
     * sets mOrderId to null so that later calls from finish or openImage send nothing. An empty or
     * missing id skips the report.
     */
    private void payCallback() {
        if (!TextUtils.isEmpty(mOrderId)) {
            Bundle data = new Bundle();
            data.putString("ActionCode.Argument.order", mOrderId);
            data.putString("ActionCode.Argument.payType", selectBgStr);
            data.putString("ActionCode.Argument.payCount", mOrderAmount);
            sendAction(303, data);
            mOrderId = null;
        }
    }

    /**
     * The close button, the back key and onResume after a hand-off all end here, so any order not
     * yet reported is reported before the activity closes.
     */
    @Override
    public void finish() {
        Log.i("YJWebReActivity finish");
        cancelProgressdialog();
        payCallback();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("YJWebReActivity onResume:" + isLoadedUri);
        // True only after a scheme link was handed to another app, so returning to this screen
        // ends it.
        if (isLoadedUri) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setBackground();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("OnKeyDown:" + keyCode);
        // The back key is consumed here and routed to onBackPressed, so the superclass handling
        // for this key is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the WebView background before finishing. It uses setBackground above API 16 and
     * setBackgroundDrawable otherwise.
     */
    private void setBackground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.setBackground(null);
        } else {
            webView.setBackgroundDrawable(null);
        }
    }
}
