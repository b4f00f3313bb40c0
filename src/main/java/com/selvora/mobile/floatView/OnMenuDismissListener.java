/*
 * Called after a float menu popup has been dismissed.
 */
package com.selvora.mobile.floatView;

public interface OnMenuDismissListener {
    void onMenuDismiss();
}
