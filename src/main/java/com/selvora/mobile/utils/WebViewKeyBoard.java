package com.selvora.mobile.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** 全屏Activity中软键盘弹出时缩小内容高度，避免遮挡网页输入框 */
public class WebViewKeyBoard {
    public static void assistActivity(Activity activity) {
        // Only the first child of the content frame is resized. Without one, no listener is
        // registered.
        final View content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int visible = r.bottom - r.top;
                // Reacts only when the visible height changes, so the requestLayout below does not
                // cause another resize for the same height.
                if (visible != lastHeight && visible > 0) {
                    ViewGroup.LayoutParams lp = content.getLayoutParams();
                    int full = content.getRootView().getHeight();
                    // More than a quarter of the root hidden is taken as a keyboard. For example,
                    // root 1920 and visible 1200 hides 720 > 480, so the height becomes 1200.
                    lp.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
                    content.requestLayout();
                    lastHeight = visible;
                }
            }
        });
    }
}
