/*
 * Gives whoever handles a screen's action the screen's host Activity and a way to push results
 * back to that screen.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;

/** 发送动作的界面：对话框、Fragment、菜单或网页 */
public interface IActionContainer {
    Activity getActivity();

    void notifyDataChanged(int code, Object data);
}
