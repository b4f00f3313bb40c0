/*
 * The screen layer BaseSDK uses for progress, toasts and the float view; it also forwards actions
 * to listeners registered by name.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;

/** BaseSDK使用的界面，同时把界面动作分发给注册的监听 */
public interface IUI extends IActionListener {
    void addActionListener(String name, IActionListener listener);

    void showProgress(Activity activity, String msg);

    void dismissProgress();

    void showToast(Activity activity, String msg);

    void removeFloatView();
}
