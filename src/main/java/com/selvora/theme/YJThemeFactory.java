/*
 * Holds one shared theme description that maps a float-menu position to a layout resource name and
 * gives fixed names for the account display and home layouts. The UI and action-listener lookups
 * always return null. No method reads or changes any state.
 */
package com.selvora.theme;

import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IUI;

/** 主题：布局名称；没有主题自带的界面和动作监听时返回null，使用SDK默认实现 */
public class YJThemeFactory {
    /**
     * Created eagerly when the class loads, so get() needs no locking and always hands back this
     * same object.
     */
    private static final YJThemeFactory INSTANCE = new YJThemeFactory();

    public static YJThemeFactory get() {
        return INSTANCE;
    }

    public IUI getThemeUI() {
        return null;
    }

    public IActionListener getActionListener(BaseSDK sdk) {
        return null;
    }

    /** 0 弹窗模式，1 左侧，2 右侧 */
    public String floatViewMenu(int locationType) {
        // Any value other than 1 or 2 falls to the dialog layout, including 0 and negatives; for
        // example 5 gives "yj_float_menu_dialog".
        switch (locationType) {
            case 1:
                return "yj_float_menu_left";
            case 2:
                return "yj_float_menu_right";
            default:
                return "yj_float_menu_dialog";
        }
    }

    public String accountShowLayout() {
        return "yj_account_show";
    }

    public String homeLayout() {
        return "yj_home";
    }
}
