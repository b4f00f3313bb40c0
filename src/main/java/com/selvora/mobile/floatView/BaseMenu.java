/*
 * Sets up the float view's popup menu: it picks the left or right content view from the location
 * and show mode, and makes the popup wrap content, focusable and dismissible by an outside touch.
 * The subclass then builds its view through setupView and then afterInit, both inside this
 * constructor. sendAction forwards to the listener set with setActionListener, and
 * notifyDataChanged redraws through refreshView. On dismiss, the activity window's alpha goes back
 * to 1 and the dismiss listener is told.
 */
package com.selvora.mobile.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.ISDKExtension;
import com.selvora.mobile.widget.FlowRadioGroup;

import java.util.HashMap;
import java.util.Map;

/** 浮窗菜单：左右侧菜单或弹窗模式(101) */
public abstract class BaseMenu extends PopupWindow implements View.OnClickListener, IActionContainer {
    protected Context context;
    protected IFloatView floatView;
    protected int locationType;
    protected ISDKExtension.IFloatWinMenuView extMenuView;
    protected IActionListener actionListener;
    protected boolean isAutoClose = true;
    protected boolean isClick = false;
    /**
     * 101 selects the centred popup mode; any other value, 0 by default, uses the side menus.
     */
    private final int showMode;

    public BaseMenu(Context context, final OnMenuDismissListener onMenuDismissListener, IFloatView floatView,
                    int locationType) {
        this(context, onMenuDismissListener, floatView, locationType, 0);
    }

    public BaseMenu(Context context, final OnMenuDismissListener onMenuDismissListener, IFloatView floatView,
                    int locationType, int showMode) {
        super(context);
        this.context = context;
        this.floatView = floatView;
        this.locationType = locationType;
        this.showMode = showMode;
        this.extMenuView = floatView.getExtMenuView();
        // The right view is used only when locationType is 2 and the mode is not 101; locationType
        // 2 with mode 101 still gets the left view.
        setContentView(locationType == 2 && showMode != 101 ? getRightMenuView() : getLeftMenuView());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity in case setWindowBackgroundAlpha dimmed the activity
                // window while the menu was open.
                setWindowBackgroundAlpha(1f);
                if (onMenuDismissListener != null) {
                    onMenuDismissListener.onMenuDismiss();
                }
            }
        });
        // Both run inside this constructor, before a subclass's own constructor body and field
        // initializers. Subclass fields assigned there are still unset during setupView and
        // afterInit.
        setupView();
        afterInit();
    }

    public void setActionListener(IActionListener listener) {
        actionListener = listener;
    }

    protected abstract View getLeftMenuView();

    protected abstract View getRightMenuView();

    protected abstract void setupView();

    protected abstract void afterInit();

    public abstract void setExtra(Bundle extra);

    public abstract void refreshView();

    public abstract void refreshFloatViewRedTip();

    public abstract void notifyItem(int menuItem);

    public abstract void updateItemStatus(int menuItem, boolean status);

    public abstract void setItemVisible(int menuItem, boolean status);

    public abstract void setTipNumber(int menuItem, int number);

    public abstract void showNext(int targetIndex);

    public Map<View, FlowRadioGroup.GroupParams> getMenuGroupParams() {
        return new HashMap<>();
    }

    public int getShowMode() {
        return showMode;
    }

    @Override
    public Activity getActivity() {
        // Requires the context given to the constructor to be an Activity; any other Context
        // throws ClassCastException here and in setWindowBackgroundAlpha.
        return (Activity) context;
    }

    @Override
    public void onClick(View v) {
        // Only records that a click happened; handling each item is left to subclasses.
        isClick = true;
    }

    protected void sendAction(int code, Bundle data) {
        // Actions are dropped without notice until setActionListener has been called.
        if (actionListener != null) {
            actionListener.handleAction(code, this, data);
        }
    }

    public void close() {
        dismiss();
    }

    protected void setWindowBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not only the popup; 0.5f, for example,
        // fades the game behind the menu.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void notifyDataChanged(int code, Object data) {
        refreshView();
    }
}
