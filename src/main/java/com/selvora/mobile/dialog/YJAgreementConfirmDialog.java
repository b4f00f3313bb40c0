/*
 * A non-cancelable choice with two buttons: one only closes the dialog, and the other also
 * finishes the hosting activity.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.view.View;

/** 不同意协议时的确认：返回查看协议或退出游戏 */
public class YJAgreementConfirmDialog extends YJBaseDialog {

    public YJAgreementConfirmDialog(Context context) {
        super(context);
        // The back key and outside touches cannot close it, so the user has to pick one of the two
        // buttons.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_confirm");
    }

    @Override
    protected void setupView(View contentView) {
        contentView.findViewById(loadId("yj_confirm_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(loadId("yj_confirm_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // getActivity is null when the dialog was built with a non-Activity context; in
                // that case exit only dismisses the dialog.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
