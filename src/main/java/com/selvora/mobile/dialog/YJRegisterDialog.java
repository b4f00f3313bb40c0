/*
 * Checks account and password lengths against the YJConstants bounds before sending action 108. A
 * value out of range gets a toast naming the allowed range. Valid values go out as action 108 with
 * both strings in a Bundle. The close button dismisses and sends action 109, and notifyDataChanged
 * dismisses on any code.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJConstants;

/** 注册框：校验长度后发送注册动作(108)，成功后关闭 */
public class YJRegisterDialog extends YJBaseDialog {
    private EditText etAccount;
    private EditText etPassword;

    public YJRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_register_dialog");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_register_text"));
        etAccount = (EditText) contentView.findViewById(loadId("yj_register_account"));
        etPassword = (EditText) contentView.findViewById(loadId("yj_register_password"));
        getCloseButton(contentView, DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before action 109 is sent, so the dialog is already closed when that
                // action is handled.
                dismiss();
                sendAction(109, null);
            }
        });
        contentView.findViewById(loadId("yj_register_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // Only the account is trimmed; spaces in the password are kept and count toward its
        // length.
        String account = etAccount.getText().toString().trim();
        String pwd = etPassword.getText().toString();
        // The account is checked first, so when both values are invalid only the account toast
        // shows. Both bounds are inclusive.
        if (account.length() < YJConstants.MIN_ACCOUNT_LENGTH || account.length() > YJConstants.MAX_ACCOUNT_LENGTH) {
            ToastUtils.toastShow(mContext, "账号长度为" + YJConstants.MIN_ACCOUNT_LENGTH + "-" + YJConstants.MAX_ACCOUNT_LENGTH + "位");
        } else if (pwd.length() < YJConstants.MIN_PASSWORD_LENGTH || pwd.length() > YJConstants.MAX_PASSWORD_LENGTH) {
            ToastUtils.toastShow(mContext, "密码长度为" + YJConstants.MIN_PASSWORD_LENGTH + "-" + YJConstants.MAX_PASSWORD_LENGTH + "位");
        } else {
            Bundle data = new Bundle();
            data.putString("ActionCode.Argument.account", account);
            data.putString("ActionCode.Argument.password", pwd);
            sendAction(108, data);
        }
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
        dismiss();
    }
}
