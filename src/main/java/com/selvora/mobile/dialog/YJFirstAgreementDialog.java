/*
 * Presents the first-run consent dialog. It is a non-cancelable message with two tappable titles
 * that open the agreement page in YJAgreementDialog, plus agree and disagree buttons. Agreeing
 * stores the consent flag through YJSharePreferences and closes the dialog. Disagreeing opens
 * YJAgreementConfirmDialog on top and leaves this one in place.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.mobile.utils.YJSharePreferences;

public class YJFirstAgreementDialog extends YJBaseDialog implements View.OnClickListener {

    private TextView contentTv;
    private Button notAgreeBtn;
    private Button agreeBtn;
    private String agreementUrl;

    public YJFirstAgreementDialog(Context context, String url) {
        super(context, ResLoader.get(context).style("yj_common_dialog"));
        this.agreementUrl = url;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_layout");
    }

    @Override
    protected void setupView(View contentView) {
        // The back key and outside touches cannot dismiss the dialog, so the user must press one
        // of the buttons.
        setCancelable(false);
        contentTv = (TextView) contentView.findViewById(loadId("yj_agreement_content"));
        SpannableString spannableString = new SpannableString("\n请您审慎阅读《用户协议》和《隐私政策》条款，如您已阅读并同意政策，请点击“同意”开始接受我们提供的服务。");
        // Span offsets count the leading newline as index 0. The range [7,13) covers 《用户协议》 (user
        // agreement) and [14,20) covers 《隐私政策》 (privacy policy). Editing the text means both
        // ranges must be recomputed.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpDetailAgreement("");
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                jumpDetailAgreement("#privacy-line");
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        notAgreeBtn = (Button) contentView.findViewById(loadId("yj_agreement_not_agree"));
        notAgreeBtn.setOnClickListener(this);
        agreeBtn = (Button) contentView.findViewById(loadId("yj_agreement_agree"));
        agreeBtn.setOnClickListener(this);
    }

    /**
     * An empty anchor opens the base URL. A non-empty anchor is appended as-is, so "#privacy-line"
     * yields url + "#privacy-line".
     */
    private void jumpDetailAgreement(String anchor) {
        String url = this.agreementUrl;
        if (!TextUtils.isEmpty(anchor)) {
            url = url + anchor;
        }
        YJAgreementDialog dialog = new YJAgreementDialog(mContext, url);
        dialog.show();
    }


    /**
     * Sizes the dialog from the shorter screen side: landscape uses 90% of the height, and
     * portrait uses 85% of the width. A 1920x1080 landscape screen gives a width of 972 px, and a
     * 1080x1920 portrait screen gives 918 px. The height wraps the content.
     */
    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        WindowManager windowManager = getActivity().getWindowManager();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams params;
        if (screenWidth > screenHeight) {
            params = new RelativeLayout.LayoutParams((int) (screenHeight * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v == notAgreeBtn) {
            YJAgreementConfirmDialog dialog = new YJAgreementConfirmDialog(mContext);
            dialog.show();
        } else if (v == agreeBtn) {
            // Consent is stored before the dialog is dismissed.
            YJSharePreferences.setPrivacyAgreement(mContext, true);
            dismiss();
        }
    }
}
