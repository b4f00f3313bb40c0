/*
 * A BaseHomeFragment calls this on dismissal with the dialog and its recorded close button.
 */
package com.selvora.mobile.fragment;

import android.content.DialogInterface;

/** 弹窗关闭回调，which为关闭时的按钮 */
public interface IDismissListener {
    void onDismiss(DialogInterface dialog, int which);
}
