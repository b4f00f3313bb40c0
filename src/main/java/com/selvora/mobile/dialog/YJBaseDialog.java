/*
 * Base for the SDK's dialogs. It inflates the subclass's layout by resource name and applies the
 * size rules, then lets the subclass wire its views. Layouts, ids, strings and the style are all
 * resolved by name through ResLoader. As an IActionContainer, it exposes its Activity and forwards
 * actions to BaseSDK.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvora.common.ResLoader;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.theme.YJThemeFactory;

/** SDK对话框：加载布局、标题、关闭按钮，动作交给SDK界面 */
public abstract class YJBaseDialog extends Dialog implements IActionContainer {
    protected Context mContext;
    private View contentView;

    public YJBaseDialog(Context context) {
        // Defaults to the yj_common_dialog style, looked up by name.
        this(context, ResLoader.get(context).style("yj_common_dialog"));
    }

    public YJBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout root's own layout params are dropped;
        // getDefaultLayoutParams supplies them instead, wrap_content unless a subclass overrides
        // it.
        contentView = LayoutInflater.from(mContext).inflate(getContentLayoutId(), null);
        setContentView(contentView, getDefaultLayoutParams());
        // The window size is set after setContentView, so full-screen dialogs fill the screen in
        // both directions.
        if (isFullScreen()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Called last, so subclasses can rely on contentView and the window already being set up.
        setupView(contentView);
    }

    protected abstract int getContentLayoutId();

    protected abstract void setupView(View contentView);

    public boolean isFullScreen() {
        return false;
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected int loadLayout(String name) {
        return ResLoader.get(mContext).layout(name);
    }

    protected int loadId(String name) {
        return ResLoader.get(mContext).id(name);
    }

    protected String loadString(String name) {
        return ResLoader.get(mContext).getString(name);
    }

    protected YJThemeFactory getSDKTheme() {
        return YJThemeFactory.get();
    }

    /**
     * Depends on contentView from onCreate, so call it from setupView or later; if the layout has
     * no yj_title_text view, it does nothing.
     */
    protected void setTitleText(String title) {
        TextView tv = (TextView) contentView.findViewById(loadId("yj_title_text"));
        if (tv != null) {
            tv.setText(title);
        }
    }

    /** 布局中的关闭按钮，which为关闭时对应的按钮 */
    protected View getCloseButton(View view, int which) {
        return view.findViewById(loadId("yj_btn_close"));
    }

    @Override
    public Activity getActivity() {
        // Null when the dialog was created from a non-Activity context, so callers must check for
        // it.
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    protected void sendAction(int code, Bundle data) {
        // Hands the action to BaseSDK, with this dialog as its container.
        BaseSDK.sendAction(code, this, data);
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
    }
}
