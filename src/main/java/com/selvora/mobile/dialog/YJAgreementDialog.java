/*
 * Shows the given web page inside the SDK dialog frame, with the agreement title and a close
 * button that dismisses it.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 用户协议/隐私政策网页 */
public class YJAgreementDialog extends YJBaseDialog {
    private final String url;

    public YJAgreementDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_web");
    }

    @Override
    protected void setupView(View contentView) {
        // Runs from YJBaseDialog.onCreate, after the content view exists, which setTitleText
        // needs.
        setTitleText(loadString("yj_title_agreement_text"));
        WebView webView = (WebView) contentView.findViewById(loadId("yj_agreement_web"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // BUTTON_NEGATIVE is passed as which; the button itself is found by the yj_btn_close id.
        getCloseButton(contentView, DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
