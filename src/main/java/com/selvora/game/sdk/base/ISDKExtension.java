/*
 * Lets a game hook into the float window's menu. The SDK asks the extension for a menu view
 * handler. That handler can set up, fill, lay out and dispose menu items, respond to clicks, and
 * decide the red-point tip.
 */
package com.selvora.game.sdk.base;

import android.view.View;

import com.selvora.mobile.floatView.BaseMenu;
import com.selvora.mobile.floatView.IFloatView;

import java.util.List;
import java.util.Map;

/** 游戏通过YJAPI传入的浮窗菜单扩展，为null时没有扩展 */
public interface ISDKExtension {
    IFloatWinMenuView getFloatWinMenuView();

    interface IFloatWinMenuView {
        boolean changeFloatViewTip(IUI ui, boolean isShowRedPoint);

        void setupMenuView(View menuView, BaseMenu menu);

        void onDrawnMenuLayout(int maxColumn, int maxRow);

        void putMenuItem(BaseMenu menu, Map<Integer, View> menuList);

        void disposeMenuItems(IFloatView floatView, BaseMenu menu);

        void addNotAutoChangeStatusItems(List<Integer> items);

        void onMenuViewClick(View v, BaseMenu menu);
    }
}
