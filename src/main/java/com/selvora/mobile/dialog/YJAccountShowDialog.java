/*
 * Shows the account and password of a newly registered user, with a save button that captures the
 * dialog as an image. The save click posts a request under action 111 for the external storage
 * permission. The host answers through notifyDataChanged with the same code and key, which takes
 * and saves a screenshot when the permission is held and then dismisses the dialog.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.utils.MethodPasser;
import com.selvora.mobile.utils.ScreenUtils;
import com.selvora.mobile.utils.Utils;

public class YJAccountShowDialog extends YJBaseDialog implements View.OnClickListener {

    private ImageView btnClose;
    private Button btnSave;
    private EditText etAccount, etPassword;

    private String account;
    private String password;

    public YJAccountShowDialog(@NonNull final Context context, String account, String password) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout(getSDKTheme().accountShowLayout());
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_register_success_text"));
        etAccount = (EditText) contentView.findViewById(loadId("yj_et_account"));
        etPassword = (EditText) contentView.findViewById(loadId("yj_et_password"));
        etAccount.setText(this.account);
        etPassword.setText(this.password);
        btnSave = (Button) contentView.findViewById(loadId("yj_btn_save"));
        btnSave.setOnClickListener(this);
        // getCloseButton may return null, so the listener is attached only when a close view
        // exists.
        btnClose = (ImageView) getCloseButton(contentView, DialogInterface.BUTTON_NEGATIVE);
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            dismiss();
        } else if (v == btnSave) {
            snapScreen();
        }
    }

    protected void snapScreen() {
        // Both fields must be non-empty, or the click does nothing. Posting to the decor view
        // defers the request until the current click handling has returned.
        if (!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etPassword.getText())) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("ActionCode.Argument.permissionKey", KEY_SNAP_SCREEN);
                    data.putString("ActionCode.Argument.permissionName", "android.permission.WRITE_EXTERNAL_STORAGE");
                    sendAction(111, data);
                }
            });
        }
    }

    /**
     * This key travels through the permission request so that notifyDataChanged can tell this
     * request apart from other answers under code 111.
     */
    protected static final String KEY_SNAP_SCREEN = "snapScreen";

    @Override
    public void notifyDataChanged(int code, Object data) {
        switch (code) {
            case 111:
                // data is expected to be the permission key String that snapScreen sent.
                String key = (String) data;
                if (key.equals(KEY_SNAP_SCREEN)) {
                    // The capture is skipped when the dialog is no longer showing.
                    if (isShowing()) {
                        boolean success = Utils.isHasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");

                        if (success) {
                            // snapShotDialog receives a callback. Inside it, the dialog is
                            // captured to a bitmap and saved, and a toast tells the user the image
                            // is in the system album.
                            ScreenUtils.snapShotDialog(mContext, this, new MethodPasser() {
                                @Override
                                public void onPass(Object... args) {
                                    ScreenUtils.saveBitmap(mContext, ScreenUtils.snapShot(mContext, YJAccountShowDialog.this));
                                    ToastUtils.toastShow(mContext, "截图已保存至系统相册，请留意查看！");
                                }
                            });
                        }
                    }
                }
                // Reached for every code 111 answer, whatever the key or permission result, so the
                // dialog closes after one save attempt.
                dismiss();
                break;
        }
    }
}
