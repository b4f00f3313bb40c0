/*
 * Offers login, guest and register entries. Any of them closes the dialog and passes it, as an
 * IActionContainer, to the matching OnLoginClickListener method. The back key is disabled, so one
 * of these choices is the way out.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.view.View;

import com.selvora.game.sdk.base.IActionContainer;

/** 欢迎框：账号登录、游客试玩、注册 */
public class YJWelcomeDialog extends YJBaseDialog implements View.OnClickListener {
    private final OnLoginClickListener listener;
    private View btnLogin;
    private View btnGuest;

    public YJWelcomeDialog(Context context, OnLoginClickListener listener) {
        super(context);
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_welcome_dialog");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_welcome_text"));
        btnLogin = contentView.findViewById(loadId("yj_welcome_login"));
        btnGuest = contentView.findViewById(loadId("yj_welcome_guest"));
        btnLogin.setOnClickListener(this);
        btnGuest.setOnClickListener(this);
        contentView.findViewById(loadId("yj_welcome_register")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, whichever button was pressed.
        dismiss();
        if (v == btnLogin) {
            listener.onClickLogin(this);
        } else if (v == btnGuest) {
            listener.onClickGuest(this);
        } else {
            // Any other clicked view lands here; setupView attaches this listener only to the
            // login, guest and register views.
            listener.onClickRegister(this);
        }
    }

    public interface OnLoginClickListener {
        void onClickLogin(IActionContainer container);

        void onClickPhoneLogin(IActionContainer container);

        void onClickRegister(IActionContainer container);

        void onClickGuest(IActionContainer container);
    }
}
