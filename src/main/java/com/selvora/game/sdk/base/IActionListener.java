/*
 * Receives an action code from a screen, together with that screen and the action's parameters.
 */
package com.selvora.game.sdk.base;

import android.os.Bundle;

/** 处理界面发出的动作 */
public interface IActionListener {
    void handleAction(int code, IActionContainer container, Bundle params);
}
