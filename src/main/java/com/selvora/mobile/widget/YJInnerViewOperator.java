/*
 * Singleton action container that turns an embedded page index into an SDK action. Indices 10009
 * to 10012 become action codes 116 to 119 and are sent with the context and extras stored by the
 * last toShowView call; any other index does nothing.
 */
package com.selvora.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;

/** 内嵌页面：页面序号10009-10012打开与菜单动作116-119相同的页面 */
public class YJInnerViewOperator implements IActionContainer {
    private static final YJInnerViewOperator INSTANCE = new YJInnerViewOperator();
    private Context context;
    private Bundle extras;

    public static YJInnerViewOperator getInstance() {
        return INSTANCE;
    }

    /** 准备显示内嵌页面，pageIndex为-1时等待setPageIndex */
    public void toShowView(Context context, int pageIndex, int width, Bundle extras) {
        // Context and extras are stored even when pageIndex is -1, so a later setPageIndex call
        // uses them.
        this.context = context;
        this.extras = extras;
        if (pageIndex != -1) {
            setPageIndex(pageIndex);
        }
    }

    public void setPageIndex(int pageIndex) {
        if (pageIndex >= 10009 && pageIndex <= 10012) {
            // For example, 10011 becomes 10011 - 10009 + 116 = 118.
            BaseSDK.sendAction(pageIndex - 10009 + 116, this, extras);
        }
    }

    @Override
    public Activity getActivity() {
        // Returns null when the stored context is not an Activity, such as an application context,
        // or when none was stored.
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
    }
}
