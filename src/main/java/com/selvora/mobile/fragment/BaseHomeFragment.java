/*
 * Base DialogFragment for SDK pages. Subclasses get resource lookup by name through ResLoader,
 * title and close-button helpers, window sizing helpers, and action sending through BaseSDK. setup
 * is meant to run before onCreate; without it, onCreate falls back to the SDK's current user. On
 * dismiss, the IDismissListener receives the dialog and the button recorded by the last
 * getCloseButton call, unless closeConfirmed has removed the listener.
 */
package com.selvora.mobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.YJConstants;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.theme.YJThemeFactory;

/** SDK弹窗页面：个人中心与各表单 */
public abstract class BaseHomeFragment extends DialogFragment implements IActionContainer {
    protected ILoginCredentials loginCredentials;
    private IDismissListener dismissListener;
    /**
     * The button reported on dismiss; getCloseButton overwrites it, and otherwise it stays
     * BUTTON_NEGATIVE.
     */
    private int closeWhich = DialogInterface.BUTTON_NEGATIVE;

    public void setup(ILoginCredentials credentials, IDismissListener listener) {
        loginCredentials = credentials;
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginCredentials == null) {
            // Credentials from setup take priority; if they are null, BaseSDK's current user is
            // used instead.
            loginCredentials = BaseSDK.getCurrentUser();
        }
        setStyle(STYLE_NO_TITLE, ResLoader.get(getActivity()).style("yj_common_dialog"));
        // Cancelable unless the arguments explicitly set the cancelable key to false; no arguments
        // or a missing key both mean cancelable.
        setCancelable(getArguments() == null || getArguments().getBoolean("ActionCode.Argument.cancelable", true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getContentView(inflater, container, savedInstanceState);
    }

    public abstract int getPageCode();

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Fires on every dismissal, including the back key and subclass close buttons, unless
            // closeConfirmed has removed the listener.
            dismissListener.onDismiss(dialog, closeWhich);
        }
    }

    /** 操作完成后关闭，不再通知关闭回调 */
    protected void closeConfirmed() {
        // Cleared before dismissing, because dismissing leads to onDismiss, which would otherwise
        // report a close to the listener.
        dismissListener = null;
        dismissAllowingStateLoss();
    }

    protected int loadLayout(String name) {
        return ResLoader.get(getActivity()).layout(name);
    }

    protected int loadId(String name) {
        return ResLoader.get(getActivity()).id(name);
    }

    protected int loadColor(String name) {
        return ResLoader.get(getActivity()).color(name);
    }

    protected String loadString(String name) {
        return ResLoader.get(getActivity()).getString(name);
    }

    protected String getString(String name) {
        return loadString(name);
    }

    protected YJThemeFactory getSDKTheme() {
        return YJThemeFactory.get();
    }

    protected void setTitleText(View view, String title) {
        ((TextView) view.findViewById(loadId("yj_title_text"))).setText(title);
    }

    protected View getCloseButton(View view, int which) {
        // Side effect: the which passed here is what onDismiss later reports, so call this during
        // view setup with the button value to report.
        closeWhich = which;
        return view.findViewById(loadId("yj_btn_close"));
    }

    protected int getArguments(String key, int def) {
        // Returns def when there are no arguments or the key is absent.
        return getArguments() == null ? def : getArguments().getInt(key, def);
    }

    protected ILoginCredentials getUserArgument() {
        return loginCredentials;
    }

    protected boolean isHideLogo() {
        Bundle metaData = BaseSDK.getMetaData();
        // The logo is hidden only when metadata exists and the flag is explicitly false; missing
        // metadata or a missing flag shows it.
        return metaData != null && !metaData.getBoolean(YJConstants.METADATA_NAME_LOGO_SHOW, true);
    }

    protected void showLogo(View view, boolean show) {
        View logo = view.findViewById(loadId("yj_logo"));
        // Layouts without a logo view are left as they are.
        if (logo != null) {
            logo.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 全屏游戏中弹窗保持全屏 */
    protected void applyDialogCompat() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Does nothing before the dialog exists.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void updateWindowGravity() {
        if (getDialog() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
    }

    protected void resetWindowSize() {
        if (getDialog() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Window window = getDialog().getWindow();
            // Width is 90% of the shorter screen side in either orientation, e.g. 972 px on
            // 1080x1920; height wraps the content.
            window.setLayout((int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void tipDialog(Activity activity, String msg) {
        // The negative listener does nothing itself, because the alert's default auto-dismiss
        // already closes it. The same auto-dismiss runs before the positive button sends action
        // 101.
        new YJCustomAlertDialog.Builder()
                .setInfo(msg)
                .setPositiveButton("去绑定", new YJCustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick(View v, Dialog dialog) {
                        sendAction(101, null);
                    }
                })
                .setNegativeButton("稍后", new YJCustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick(View v, Dialog dialog) {
                    }
                })
                .create(activity).show();
    }

    protected void sendAction(int code, Bundle data) {
        // Routed through BaseSDK with this fragment as the container.
        BaseSDK.sendAction(code, this, data);
    }

    /**
     * This hook and the two below are empty by default; pages that show these states override
     * them.
     */
    public void updateBindPhoneView(boolean bind) {
    }

    public void updateRealNameVerifyView(boolean verify) {
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
    }
}
