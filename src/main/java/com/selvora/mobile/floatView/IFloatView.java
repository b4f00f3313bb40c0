/*
 * Lets the menu read and change float view state: which items are visible, which carry a status
 * flag, the current user, the red point, and the touch callback that half-hides the ball.
 */
package com.selvora.mobile.floatView;

import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.base.ISDKExtension;

/** 浮窗：菜单项显示与提示状态、红点 */
public interface IFloatView {
    void setRedPoint(boolean show);

    ILoginCredentials getCurrentUser();

    boolean getMenuVisible(int menuItem);

    boolean getMenuStatus(int menuItem);

    void changeMenuStatus(int menuItem, boolean status);

    /** 1 在菜单内处理点击，其他值由内嵌页面处理 */
    int getViewType();

    ISDKExtension.IFloatWinMenuView getExtMenuView();

    FloatViewTouchListener getFloatViewTouchListener();

    interface FloatViewTouchListener {
        /** hint为true时浮窗半隐藏，false时完全显示 */
        void isFloatHint(boolean hint, int code);
    }

    interface OnMenuOpenListener {
        void onMenuOpen();
    }
}
