/*
 * Default SDK UI that opens dialogs, fragments and toasts on a given activity and holds the
 * current progress dialog, login dialog and floating window. Actions raised by screens enter
 * through handleAction and go to every registered listener in registration order. Float window
 * methods do nothing while no window exists, except updateFloatViewGuide, which stores the request
 * in pendingGuide for createFloatView to apply. Fragments receive the presenter's login
 * credentials through setup before they are shown.
 */
package com.selvora.sdk.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJAccountShowDialog;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJRegisterDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.floatView.IFloatView;
import com.selvora.mobile.floatView.YJFloatView;
import com.selvora.mobile.fragment.BaseHomeFragment;
import com.selvora.mobile.fragment.IDismissListener;
import com.selvora.mobile.fragment.YJBindPhoneFragment;
import com.selvora.mobile.fragment.YJChangePwdFragment;
import com.selvora.mobile.fragment.YJHomeDialogFragment;
import com.selvora.mobile.fragment.YJRealNameFragment;
import com.selvora.sdk.YJSDKUI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** SDK默认界面：对话框、表单、进度和浮窗，并把界面动作分发给监听 */
public class YJSDKUIImpl implements YJSDKUI {
    private final IPresenter presenter;
    private final Map<String, IActionListener> listeners = new LinkedHashMap<>();
    private ProgressDialog progress;
    private YJFloatView floatView;
    /** 同一时间只显示一个登录框 */
    private YJLoginDialog loginDialog;
    /** 浮窗创建前收到的引导，创建时显示 */
    private boolean pendingGuide;

    public YJSDKUIImpl(IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void addActionListener(String name, IActionListener listener) {
        // Keyed by name, so adding under an existing name replaces that listener but keeps its
        // original place in the order.
        listeners.put(name, listener);
    }

    @Override
    public void handleAction(int code, IActionContainer container, Bundle params) {
        // Every listener receives every code and none can stop the others, so a code handled by
        // two listeners runs twice.
        for (IActionListener listener : listeners.values()) {
            listener.handleAction(code, container, params);
        }
    }

    @Override
    public void showProgress(Activity activity, String msg) {
        // Any earlier progress dialog is closed first, so only one is tracked at a time.
        dismissProgress();
        // Nothing is shown for a null or finishing activity, and progress then stays null.
        if (activity != null && !activity.isFinishing()) {
            // Indeterminate and not cancelable, so only dismissProgress closes it.
            progress = ProgressDialog.show(activity, "", msg, true, false);
        }
    }

    @Override
    public void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh.
        progress = null;
    }

    @Override
    public void showToast(Activity activity, String msg) {
        ToastUtils.toastShow(activity, msg);
    }

    @Override
    public void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener) {
        new YJWelcomeDialog(activity, listener).show();
    }

    @Override
    public void showLoginDialog(Activity activity, String account, String pwd, boolean isAutoLogin,
                                List<AccountInfo> accounts, YJLoginDialog.OnClickLoginListener listener,
                                IActionContainer container) {
        // A visible earlier login dialog is closed before the new one takes its place.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.close();
        }
        loginDialog = new YJLoginDialog(activity, account, pwd, isAutoLogin, accounts, listener);
        loginDialog.show();
    }

    @Override
    public void showRegisterDialog(Activity activity, int fromCode, IActionContainer container) {
        new YJRegisterDialog(activity).show();
    }

    @Override
    public void showAccountDialog(Activity activity, String account, String pwd,
                                  DialogInterface.OnDismissListener listener) {
        YJAccountShowDialog dialog = new YJAccountShowDialog(activity, account, pwd);
        // The dismiss listener is attached before show, so it is in place for any later dismissal.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    @Override
    public void showLoginWelcomeToast(Activity activity, String userName) {
        ToastUtils.toastShow(activity, "欢迎回来，" + userName);
    }

    @Override
    public void showDialog(Activity activity, String title, String msg, String positiveText,
                           final DialogInterface.OnClickListener positive, String negativeText,
                           final DialogInterface.OnClickListener negative, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener,
                           DialogInterface.OnDismissListener dismissListener) {
        YJCustomAlertDialog.Builder builder = new YJCustomAlertDialog.Builder()
                .setTitle(title)
                .setInfo(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new YJCustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick(View v, Dialog dialog) {
                        // The positive button is always added; with a null callback a click does
                        // nothing more.
                        if (positive != null) {
                            positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
        // With a null negative callback no negative button is set, even if negativeText is given.
        if (negative != null) {
            builder.setNegativeButton(negativeText, new YJCustomAlertDialog.CustomClickListener() {
                @Override
                public void onCustomClick(View v, Dialog dialog) {
                    negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        // Cancel and dismiss listeners are set after create and before show, passed through as
        // given even when null.
        YJCustomAlertDialog dialog = builder.create(activity);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    private void showFragment(Activity activity, BaseHomeFragment fragment, Bundle args, IDismissListener listener) {
        // The arguments bundle may be null, and the fragment's simple class name is used as its
        // tag.
        fragment.setArguments(args);
        fragment.setup(presenter.getLoginCredentials(), listener);
        fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    public void showRealNameFragment(Activity activity, Bundle args, boolean cancelable, IDismissListener listener,
                                     IActionContainer container) {
        // A new bundle is made when args is null; otherwise args is changed in place. A cancelable
        // flag already present wins, so args holding false with cancelable true stays false.
        Bundle b = args != null ? args : new Bundle();
        if (!b.containsKey("ActionCode.Argument.cancelable")) {
            b.putBoolean("ActionCode.Argument.cancelable", cancelable);
        }
        showFragment(activity, new YJRealNameFragment(), b, listener);
    }

    @Override
    public void showBindPhoneFragment(Activity activity, Bundle args, IDismissListener listener) {
        showFragment(activity, new YJBindPhoneFragment(), args, listener);
    }

    @Override
    public void showChangePwdFragment(Activity activity) {
        showFragment(activity, new YJChangePwdFragment(), null, null);
    }

    @Override
    public void showHomeFragment(Activity activity) {
        showFragment(activity, new YJHomeDialogFragment(), null, null);
    }

    @Override
    public void createFloatView(Activity activity) {
        // Any existing window is removed first, so only one float window is kept at a time.
        removeFloatView();
        floatView = new YJFloatView(activity, presenter.getLoginCredentials(), this, BaseSDK.getFloatWinMenuView());
        // Applies a guide requested before creation, then clears the flag so a later window does
        // not show it again.
        floatView.setGuide(pendingGuide);
        pendingGuide = false;
    }

    @Override
    public void removeFloatView() {
        if (floatView != null) {
            floatView.remove();
            floatView = null;
        }
    }

    @Override
    public void updateFloatViewTip(boolean show) {
        if (floatView != null) {
            floatView.setRedPoint(show);
        }
    }

    @Override
    public void setFloatViewExtension(Bundle extra) {
        if (floatView != null) {
            floatView.setExtra(extra);
        }
    }

    @Override
    public void setFloatViewMenuOpenListener(IFloatView.OnMenuOpenListener listener) {
        if (floatView != null) {
            floatView.setMenuOpenListener(listener);
        }
    }

    @Override
    public void setFloatViewMenuVisible(int menuItem, boolean visible) {
        if (floatView != null) {
            floatView.setMenuVisible(menuItem, visible);
        }
    }

    @Override
    public void updateFloatViewMenuStatus(int menuItem, boolean status) {
        if (floatView != null) {
            floatView.changeMenuStatus(menuItem, status);
        }
    }

    @Override
    public void notifyFloatViewMenuChanged(int menuItem, boolean visible, boolean status) {
        // Visibility is applied before status; both are skipped when there is no window.
        setFloatViewMenuVisible(menuItem, visible);
        updateFloatViewMenuStatus(menuItem, status);
    }

    @Override
    public void updateFloatViewGuide(boolean show) {
        if (floatView != null) {
            floatView.setGuide(show);
        } else {
            // Only the latest request is kept; createFloatView applies it and then clears it.
            pendingGuide = show;
        }
    }
}
