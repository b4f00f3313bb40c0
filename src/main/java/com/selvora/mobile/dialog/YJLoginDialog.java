/*
 * Shows a login form prefilled with an account and password, plus an auto-login checkbox. When
 * more than one saved account is passed, it also shows a list to pick from. A login click hands
 * the typed values and the dialog itself to the caller's OnClickLoginListener, while guest and
 * register clicks become actions sent through the base class. The login button stays disabled
 * after a click until hideProgress is called.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.selvora.game.sdk.net.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/** 账号登录框：账号列表、自动登录、游客登录(106)与注册(107) */
public class YJLoginDialog extends YJBaseDialog implements View.OnClickListener {
    private final String account;
    private final String pwd;
    private final boolean autoLogin;
    /**
     * The picker list shows these in reverse order, so the last element appears at the top.
     */
    private final List<AccountInfo> accounts;
    private final OnClickLoginListener listener;
    private EditText etAccount;
    private EditText etPassword;
    private CheckBox cbAuto;
    private Button btnLogin;
    private View btnGuest;
    private View btnRegister;
    private View btnClose;

    public YJLoginDialog(Context context, String account, String pwd, boolean autoLogin,
                         List<AccountInfo> accounts, OnClickLoginListener listener) {
        super(context);
        this.account = account;
        this.pwd = pwd;
        this.autoLogin = autoLogin;
        this.accounts = accounts;
        this.listener = listener;
        // Not cancelable, so the back key does nothing. Only the close button, close or
        // notifyDataChanged end the dialog.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_login_dialog");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_login_text"));
        etAccount = (EditText) contentView.findViewById(loadId("yj_login_account"));
        etPassword = (EditText) contentView.findViewById(loadId("yj_login_password"));
        cbAuto = (CheckBox) contentView.findViewById(loadId("yj_login_auto"));
        btnLogin = (Button) contentView.findViewById(loadId("yj_login_btn"));
        btnGuest = contentView.findViewById(loadId("yj_login_guest"));
        btnRegister = contentView.findViewById(loadId("yj_login_register"));
        btnClose = getCloseButton(contentView, DialogInterface.BUTTON_NEGATIVE);
        etAccount.setText(account);
        etPassword.setText(pwd);
        cbAuto.setChecked(autoLogin);
        btnLogin.setOnClickListener(this);
        btnGuest.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // The picker appears only with two or more accounts; with one account, none, or null, only
        // the prefilled fields are shown.
        if (accounts != null && accounts.size() > 1) {
            List<String> names = new ArrayList<>();
            // Names are added from the end backwards, so accounts [a, b, c] are listed as c, b, a.
            for (int i = accounts.size() - 1; i >= 0; i--) {
                names.add(accounts.get(i).getName());
            }
            ListView list = (ListView) contentView.findViewById(loadId("yj_login_account_list"));
            list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
            list.setVisibility(View.VISIBLE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the row back through the reversal: with three accounts, row 0 gives
                    // index 2, the last account.
                    AccountInfo info = accounts.get(accounts.size() - 1 - position);
                    etAccount.setText(info.getName());
                    // Picking an account fills both fields but does not log in; the user still has
                    // to press the login button.
                    etPassword.setText(info.getPassword());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Disabled before the callback so repeated taps cannot start a second login; the
            // caller re-enables it through hideProgress.
            btnLogin.setEnabled(false);
            // The dialog is passed along so the listener can call hideProgress or close on it.
            listener.onClick(etAccount.getText().toString(), etPassword.getText().toString(),
                    cbAuto.isChecked(), this);
        } else if (v == btnGuest) {
            sendAction(106, null);
        } else if (v == btnRegister) {
            sendAction(107, null);
        } else if (v == btnClose) {
            close();
        }
    }

    public void hideProgress() {
        btnLogin.setEnabled(true);
    }

    public void close() {
        dismiss();
    }

    /** 游客登录或注册接手后关闭 */
    @Override
    public void notifyDataChanged(int code, Object data) {
        // Closes for any code; code and data are ignored.
        close();
    }

    public interface OnClickLoginListener {
        void onClick(String account, String pwd, boolean checked, YJLoginDialog dialog);
    }
}
