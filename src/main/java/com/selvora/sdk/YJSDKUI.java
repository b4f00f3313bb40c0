/*
 * Extends the base UI contract with the screens the SDK drives. It covers the welcome, login,
 * register and account dialogs, a generic dialog with positive and optional negative buttons, and
 * the real-name, bind-phone, change-password and personal-centre fragments. It also covers the
 * floating window, with its red point, extension extras, menu items and guide.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IUI;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.floatView.IFloatView;
import com.selvora.mobile.fragment.IDismissListener;

import java.util.List;

/** YJSDK使用的界面 */
public interface YJSDKUI extends IUI {
    void showWelcomeDialog(Activity activity, YJWelcomeDialog.OnLoginClickListener listener);

    void showLoginDialog(Activity activity, String account, String pwd, boolean isAutoLogin,
                         List<AccountInfo> accounts, YJLoginDialog.OnClickLoginListener listener,
                         IActionContainer container);

    void showRegisterDialog(Activity activity, int fromCode, IActionContainer container);

    void showAccountDialog(Activity activity, String account, String pwd, DialogInterface.OnDismissListener listener);

    void showLoginWelcomeToast(Activity activity, String userName);

    /**
     * In the default implementation a null negative listener leaves out the negative button, and
     * the cancel and dismiss listeners are attached as given.
     */
    void showDialog(Activity activity, String title, String msg, String positiveText,
                    DialogInterface.OnClickListener positive, String negativeText,
                    DialogInterface.OnClickListener negative, boolean cancelable,
                    DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener);

    /**
     * In the default implementation cancelable applies only when args do not already hold their
     * own cancelable flag.
     */
    void showRealNameFragment(Activity activity, Bundle args, boolean cancelable, IDismissListener listener,
                              IActionContainer container);

    void showBindPhoneFragment(Activity activity, Bundle args, IDismissListener listener);

    void showChangePwdFragment(Activity activity);

    void showHomeFragment(Activity activity);

    void createFloatView(Activity activity);

    void updateFloatViewTip(boolean show);

    void setFloatViewExtension(Bundle extra);

    void setFloatViewMenuOpenListener(IFloatView.OnMenuOpenListener listener);

    void setFloatViewMenuVisible(int menuItem, boolean visible);

    void updateFloatViewMenuStatus(int menuItem, boolean status);

    /**
     * In the default implementation this sets visibility and then status, the same as calling the
     * two methods above in order.
     */
    void notifyFloatViewMenuChanged(int menuItem, boolean visible, boolean status);

    /**
     * In the default implementation a guide request made before the float window exists is kept
     * and applied when the window is created.
     */
    void updateFloatViewGuide(boolean show);
}
