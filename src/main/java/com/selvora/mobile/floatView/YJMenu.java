/*
 * A floating-window menu that binds its buttons from either a side-anchored theme layout or a
 * dialog layout (show mode 101), registers them under integer item keys, and routes clicks either
 * to actions (view type 1) or to inner pages (other view types). The left or right view getter
 * fills the view fields; setupView then attaches listeners, builds menuList and
 * notAutoChangeStatusItems, and calls disposeItems, which pulls each item's visibility and tip
 * status from floatView. setExtra stores the bundle and its FloatWinInfoData, then refreshView
 * updates account text, the banner, recall hints and the extra menu item. Tip state of
 * TipRadioButton items is combined into the float view's red point, and a recall countdown timer
 * runs until dismiss or close cancels it.
 */
package com.selvora.mobile.floatView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ILoginCredentials;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.recall.YJRecallState;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.widget.FlowRadioGroup;
import com.selvora.mobile.widget.SwitchTextView;
import com.selvora.mobile.widget.TipRadioButton;
import com.selvora.mobile.widget.YJInnerViewOperator;
import com.selvora.theme.YJThemeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the menu popup and as the click listener for the rotating banner title when that title
 * is a SwitchTextView.
 */
public class YJMenu extends BaseMenu implements SwitchTextView.OnTextItemClickListener {
    protected View mBtnClose; // 关闭按钮

    protected View mRbtnHomepage; // 首页按钮
    protected View mRbtnMSG; // 消息按钮
    protected View mRbtnGift; // 礼包按钮
    protected View mRbtnCustomerService; // 客服按钮
    protected View mRbtnGzh; // 福利按钮
    protected View mRbtnExt; // 活动按钮
    protected View mRbtnRecall; //  召唤管理

    protected RadioGroup mRGroup;

    protected View layoutAccountId;
    protected TextView tvAccountId;
    protected TextView tvAccount;

    protected TextView gzhTitle;
    protected TextView recallTitle;

    protected LinearLayout gzhInfoTipLL; // 公众号特殊提示
    protected LinearLayout recallInfoTipLL; // 召唤管理资格提示

    /**
     * Maps item keys 16 to 112 (steps of 16) to their buttons; getMenuItem looks up by key and
     * getMenuItemByView by view. It stays null until initMenus runs, so lookups before setupView
     * return null or 0.
     */
    private Map<Integer, View> menuList; // 所有可显示的菜单
    /**
     * Keys whose tip status is kept after a click; every other registered key is cleared through
     * floatView.changeMenuStatus in onClick. Items are appended on each call to
     * initNotAutoChangeStatusItems.
     */
    private List<Integer> notAutoChangeStatusItems; // 点击之后不做状态改变的Item
    protected Bundle extra;
    /**
     * Read from the "floatWinInfo" entry of extra; null when extra is null. onClick, refreshView,
     * updateExtMenu and onItemClick all null-check it.
     */
    protected FloatWinInfoData floatWinInfo;

    public YJMenu(final Context context, OnMenuDismissListener onMenuDismissListener, IFloatView floatView,
                  int locationType) {
        super(context, onMenuDismissListener, floatView, locationType);
    }

    public YJMenu(final Context context, OnMenuDismissListener onMenuDismissListener, IFloatView floatView,
                  int locationType, int float_view_show_mode) {
        super(context, onMenuDismissListener, floatView, locationType, float_view_show_mode);
    }

    @Override
    public void setExtra(Bundle extra) {
        this.extra = extra;
        // refreshView runs right away so the new account, banner and extra-menu data reach the
        // views.
        floatWinInfo = extra == null ? null : (FloatWinInfoData) extra.getSerializable("floatWinInfo");
        refreshView();
    }

    @Override
    protected View getLeftMenuView() {
        View v = getMenuLayout();
        // The left and right layouts use different ids for the group and the main buttons, but the
        // extra and recall buttons share one id in both.
        mRGroup = (RadioGroup) v.findViewById(ResLoader.get(context).id("gr_rg_float_radiogroup_left"));
        mRbtnHomepage = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_homepage_left"));
        mRbtnMSG = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_msg_left"));
        mRbtnGift = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_gift_left"));
        mRbtnCustomerService = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_suggest_left"));
        mRbtnGzh = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_gzh_left"));
        mRbtnExt = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_ext_menu"));
        // If the recall lookup throws, mRbtnRecall keeps its earlier value; later code only uses
        // it after a null check.
        try {
            mRbtnRecall = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_recall_menu"));
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    protected View getRightMenuView() {
        View v = getMenuLayout();
        mRGroup = (RadioGroup) v.findViewById(ResLoader.get(context).id("gr_rg_float_radiogroup_right"));
        mRbtnHomepage = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_homepage_right"));
        mRbtnMSG = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_msg_right"));
        mRbtnGift = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_gift_right"));
        mRbtnCustomerService = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_suggest_right"));
        mRbtnGzh = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_gzh_right"));
        mRbtnExt = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_ext_menu"));
        try {
            mRbtnRecall = v.findViewById(ResLoader.get(context).id("gr_rbtn_float_recall_menu"));
        } catch (Exception e) {
        }

        return v;
    }

    /**
     * In dialog mode the dialog layout also binds the close button, account fields and tip
     * banners; in other modes those fields stay null and setupView and refreshView skip them.
     */
    protected View getMenuLayout() {
        View v;
        if (getShowMode() == 101) {
            v = getDialogView();
        } else {
            v = LayoutInflater.from(context).inflate(
                    ResLoader.get(context).layout(YJThemeFactory.get().floatViewMenu(locationType)), null, false);
        }

        // 对接 菜单项
        if (extMenuView != null) {
            // Lets extMenuView prepare the inflated view before the caller binds buttons in it.
            extMenuView.setupMenuView(v, this);
        }

        return v;
    }

    protected View getDialogView() {
        View v = LayoutInflater.from(context)
                .inflate(ResLoader.get(context).layout(getDialogLayoutName()), null, false);
        mBtnClose = v.findViewById(ResLoader.get(context).id("yj_new_float_dialog_btn_close"));
        tvAccount = (TextView) v.findViewById(ResLoader.get(context).id("yj_new_float_dialog_text_account_name"));
        tvAccountId = (TextView) v.findViewById(ResLoader.get(context).id("hx_tv_user_id"));
        layoutAccountId = v.findViewById(ResLoader.get(context).id("hx_ll_user_id"));
        gzhInfoTipLL = (LinearLayout) v.findViewById(ResLoader.get(context).id("ll_gzh_gg_layout"));
        gzhTitle = (TextView) v.findViewById(ResLoader.get(context).id("ll_gzh_tv_foucsed_red"));

        try {
            recallInfoTipLL = (LinearLayout) v.findViewById(ResLoader.get(context).id("ll_recall_layout"));
            recallTitle = (TextView) v.findViewById(ResLoader.get(context).id("ll_recall_tv"));
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Column count given to FlowRadioGroup in resizeView; subclasses can override it and
     * getColumnOffset to change the grid.
     */
    protected int getColumnCount() {
        return 3;
    }

    protected int getColumnOffset() {
        return 0;
    }

    /**
     * The dialog layout is the theme's menu layout for location 0, whatever locationType is.
     */
    protected String getDialogLayoutName() {
        return YJThemeFactory.get().floatViewMenu(0);
    }

    @Override
    protected final void afterInit() {
        // 弹窗模式下不可点击外部关闭，不能获取焦点
        if (getShowMode() == 101) {
            setOutsideTouchable(false);
            setFocusable(false);
        }

        resizeView();
        onDrawnLayout();
    }

    private void resizeView() {
        // Only a FlowRadioGroup has a column grid; after the max column and offset are set,
        // extMenuView receives the resulting column and row counts.
        if (mRGroup != null && mRGroup instanceof FlowRadioGroup) { // 列数动态设置
            ((FlowRadioGroup) mRGroup).setMaxColumn(getColumnCount());
            ((FlowRadioGroup) mRGroup).setxOffset(getColumnOffset());
            mRGroup.postInvalidate();
            if (extMenuView != null) {
                FlowRadioGroup rg = ((FlowRadioGroup) mRGroup);
                extMenuView.onDrawnMenuLayout(rg.getMaxColumn(), rg.getMaxRow());
            }
        }
    }

    @Override
    public Map<View, FlowRadioGroup.GroupParams> getMenuGroupParams() {
        // refreshGroupParams recomputes the visible items before getParams returns them.
        if (mRGroup != null && mRGroup instanceof FlowRadioGroup) { // 计算可视item
            ((FlowRadioGroup) mRGroup).refreshGroupParams();
            return ((FlowRadioGroup) mRGroup).getParams();
        } else {
            return super.getMenuGroupParams();
        }
    }

    @Override
    public void refreshFloatViewRedTip() {
        // With no registered items the float view's red point is left as it is; otherwise it is on
        // if any TipRadioButton shows a tip or has a tip number above 0.
        if (menuList != null && menuList.size() > 0) {
            boolean status = false;
            for (View v : menuList.values()) {
                if (v != null && v instanceof TipRadioButton && (((TipRadioButton) v).isShowTip()
                        || ((TipRadioButton) v).getTipNumber() > 0)) {
                    status = true;
                    break;
                }
            }
            floatView.setRedPoint(status);
        }
    }

    protected void onDrawnLayout() {
    }

    @Override
    protected void setupView() {
        // The five main buttons are used without null checks, while the extra, close, banner and
        // recall views are optional. initMenus must run before disposeItems, because initItem
        // finds views through menuList.
        mRbtnHomepage.setOnClickListener(this);
        mRbtnMSG.setOnClickListener(this);
        mRbtnGift.setOnClickListener(this);
        mRbtnGzh.setOnClickListener(this);
        mRbtnCustomerService.setOnClickListener(this);
        if (mRbtnExt != null) {
            mRbtnExt.setOnClickListener(this);
        }
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(this);
        }
        if (gzhInfoTipLL != null) {
            gzhInfoTipLL.setOnClickListener(this);
        }

        if (mRbtnRecall != null) {
            mRbtnRecall.setOnClickListener(this);
        }

        // A SwitchTextView title handles its own item clicks and reports them to onItemClick with
        // the index of the shown title, so the banner's plain click listener is removed.
        if (gzhTitle != null && gzhTitle instanceof SwitchTextView) {
            gzhInfoTipLL.setOnClickListener(null);
            ((SwitchTextView) gzhTitle).setTextItemClickListener(this);
        }

        initMenus();
        initNotAutoChangeStatusItems();
        disposeItems();
    }


    /**
     * The map is reused and the same keys are put again on each call. Recall (112) is registered
     * only for a recall version with a bound button, and extMenuView may add its own entries.
     */
    protected Map<Integer, View> initMenus() {
        if (menuList == null) {
            menuList = new HashMap<Integer, View>();
        }

        menuList.put(16, mRbtnHomepage);
        menuList.put(32, mRbtnMSG);
        menuList.put(48, mRbtnGift);
        menuList.put(64, mRbtnCustomerService);
        menuList.put(80, mRbtnGzh);
        menuList.put(96, mRbtnExt);
        if (YJRecallState.get().isRecallVersion() && mRbtnRecall != null) {
            menuList.put(112, mRbtnRecall);
        }

        // 对接 菜单项
        if (extMenuView != null) {
            extMenuView.putMenuItem(this, menuList);
        }

        return menuList;
    }

    /**
     * Refreshes visibility and tip status for keys 80, 16, 32, 48 and 96 from floatView; keys 64
     * and 112 are not refreshed here.
     */
    protected void disposeItems() {
        initItem(80);
        initItem(16);
        initItem(32);
        initItem(48);
        initItem(96);

        // 对接 菜单项
        if (extMenuView != null) {
            extMenuView.disposeMenuItems(floatView, this);
        }
    }

    protected List<Integer> initNotAutoChangeStatusItems() {
        if (notAutoChangeStatusItems == null) {
            notAutoChangeStatusItems = new ArrayList<Integer>();
        }
        // Messages (32) keep their tip after being clicked, and recall (112) does too when it is
        // registered.
        notAutoChangeStatusItems.add(32);
        if (YJRecallState.get().isRecallVersion() && mRbtnRecall != null) {
            notAutoChangeStatusItems.add(112);
        }

        // 对接 菜单项
        if (extMenuView != null) {
            extMenuView.addNotAutoChangeStatusItems(notAutoChangeStatusItems);
        }

        return notAutoChangeStatusItems;
    }


    @Override
    public void refreshView() {
        ILoginCredentials info = floatView.getCurrentUser();
        if (tvAccount != null && info != null) {
            tvAccount.setText(info.getUname());
        }

        FloatWinInfoData.WxConfig wxConfig = floatWinInfo == null ? null : floatWinInfo.wxConfig;
        // The title is a list: a SwitchTextView receives the whole list, while a plain TextView
        // shows only the first entry, so a title of ["A","B"] shows "A". With no titles the banner
        // is hidden.
        if (gzhTitle != null && wxConfig != null && wxConfig.title != null && !wxConfig.title.isEmpty()) {
            gzhInfoTipLL.setVisibility(View.VISIBLE);
            if (gzhTitle instanceof SwitchTextView) {
                ((SwitchTextView) gzhTitle).setTextContent(wxConfig.title, false);
            } else {
                gzhTitle.setText(wxConfig.title.get(0));
            }
        } else {
            if (gzhInfoTipLL != null) {
                gzhInfoTipLL.setVisibility(View.GONE);
            }
        }

        // The user id row is shown only when extra holds is_show_userid = true; with no logged-in
        // user it is left unchanged.
        if (layoutAccountId != null && tvAccountId != null && info != null) {
            if (isShowAccountId()) {
                layoutAccountId.setVisibility(View.VISIBLE);
                tvAccountId.setText(info.getUid());
            } else {
                layoutAccountId.setVisibility(View.GONE);
            }
        }

        //初始化召唤逻辑
        handleRecall();
        // 额外菜单
        updateExtMenu();

        // Each refresh pulls item visibility and tip status from floatView again.
        disposeItems();
    }

    private void handleRecall() {
        // handleRecall only makes the recall button and the tip banner visible and never hides
        // them.
        if (YJRecallState.get().isRecallVersion() && mRbtnRecall != null) {
            //显示菜单
            mRbtnRecall.setVisibility(View.VISIBLE);
        }

        if (YJRecallState.get().isRecallQualifications() && recallInfoTipLL != null && recallTitle != null) {
            //有召唤资格才显示tips
            recallInfoTipLL.setVisibility(View.VISIBLE);
        }
    }

    private void updateExtMenu() {
        // The extra item is customized only when a link exists and the view is a RadioButton. The
        // icon loads asynchronously while the text is set at once, falling back to "活动" when no
        // name is given.
        if (floatWinInfo != null && floatWinInfo.extMenu != null && !TextUtils.isEmpty(floatWinInfo.extMenu.link)
                && mRbtnExt != null && mRbtnExt instanceof RadioButton) {
            if (!TextUtils.isEmpty(floatWinInfo.extMenu.icon)) {
                Utils.loadImage(getActivity(), floatWinInfo.extMenu.icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The drawable's bounds come from the bitmap's own size.
                        Drawable topDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                        if (topDrawable != null) {
                            ((RadioButton) mRbtnExt).setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }, 0);
            }
            ((RadioButton) mRbtnExt).setText(
                    TextUtils.isEmpty(floatWinInfo.extMenu.name) ? "活动" : floatWinInfo.extMenu.name);
        }
    }

    /**
     * 交叉展示子类是否显示账号id
     */
    protected boolean isShowAccountId() {
        // Defaults to false when extra or its flag is missing.
        return extra != null ? extra.getBoolean("is_show_userid", false) : false;
    }

    @Override
    public final void notifyItem(int menuItem) {
        initItem(menuItem);
    }

    protected void initItem(int menu) {
        // Visibility and tip status both come from floatView, so the menu mirrors floatView's
        // state for that key.
        setItemVisible(menu, floatView.getMenuVisible(menu));
        updateItemStatus(menu, floatView.getMenuStatus(menu));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (floatView.getViewType() == 1) {
            // With auto-close the popup is dismissed before the action is dispatched, and dismiss
            // also stops the recall timer.
            if (isAutoClose) {
                dismiss();
            }
            // Looked up before dispatch; 0 means the view is not a registered item, such as the
            // close button or the banner, and skips the status change below.
            int item = getMenuItemByView(v);
            if (v == mRbtnHomepage) {
                sendAction(116, null);
            } else if (v == mRbtnMSG) {
                sendAction(117, null);
            } else if (v == mRbtnGift) {
                sendAction(118, null);
            } else if (v == mRbtnCustomerService) {
                sendAction(119, null);
            } else if ((mBtnClose != null) && (v == mBtnClose)) {
                close();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            } else if (v == mRbtnGzh) {
                sendAction(304, null);
            } else if (v == gzhInfoTipLL) {
                // Replaying the public-account button runs onClick again, which sends action 304
                // and clears the tip of key 80.
                mRbtnGzh.performClick();
            } else if (v == mRbtnExt) {
                if (floatWinInfo != null && floatWinInfo.extMenu != null
                        && !TextUtils.isEmpty(floatWinInfo.extMenu.link)) {
                    openSdkWeb(floatWinInfo.extMenu.link);
                }
            } else if (v == mRbtnRecall) {
                // Recall opens through actionListener with action 30000; if that throws, the user
                // sees a toast instead of a crash.
                try {
                    if (actionListener != null) {
                        actionListener.handleAction(30000, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.toastShow(context, "未能成功打开活动页面");
                }
            }

            // 对接 菜单项
            if (extMenuView != null) {
                extMenuView.onMenuViewClick(v, this);
            }

            // Example: clicking gift (48) calls changeMenuStatus(48, false), while clicking
            // messages (32) skips it because 32 is listed as not auto-changed.
            if (v != null && item != 0 && !notAutoChangeStatusItems.contains(item)) {
                floatView.changeMenuStatus(item, false);
            }
        } else {
            // Outside view type 1 the inner view is shown first, then the page index is chosen
            // from the clicked button; the public-account entries send action 304 instead.
            YJInnerViewOperator.getInstance().toShowView(context, -1, 600, null);
            if (v == mRbtnHomepage) {
                YJInnerViewOperator.getInstance().setPageIndex(10009);
            } else if (v == mRbtnMSG) {
                YJInnerViewOperator.getInstance().setPageIndex(10010);
            } else if (v == mRbtnGift) {
                YJInnerViewOperator.getInstance().setPageIndex(10011);
            } else if (v == mRbtnCustomerService) {
                YJInnerViewOperator.getInstance().setPageIndex(10012);
            } else if (v == mRbtnGzh || v == gzhInfoTipLL) {
                sendAction(304, null);
            }

            dismiss();
            floatView.getFloatViewTouchListener().isFloatHint(false, 10024);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Banner rotation starts only when the SwitchTextView has content, and it starts before
        // the popup shows.
        if (gzhTitle != null && gzhTitle instanceof SwitchTextView && ((SwitchTextView) gzhTitle).getContentSize() > 0) {
            ((SwitchTextView) gzhTitle).start();
        }
        super.showAtLocation(parent, gravity, x, y);
        // Dialog mode dims the window behind the popup to 0.9 alpha after it is shown.
        if (getShowMode() == 101) {
            setWindowBackgroundAlpha(0.9f);
        }
    }

    @Override
    public void updateItemStatus(int menuItem, boolean status) {
        // Views that are not TipRadioButton are ignored by changeTipStatus, so the status has no
        // effect on them.
        changeTipStatus(getMenuItem(menuItem), status);
    }

    protected View getMenuItem(int menuItem) {
        return menuList != null ? menuList.get(menuItem) : null;
    }

    /**
     * Linear scan of menuList by identity; returns 0 for a null view, an unregistered view or a
     * missing map.
     */
    protected int getMenuItemByView(View v) {
        if (menuList != null) {
            for (Map.Entry<Integer, View> e : menuList.entrySet()) {
                if (v != null && v == e.getValue()) {
                    return e.getKey();
                }
            }
        }
        return 0;
    }

    protected final void changeTipStatus(final View v, final boolean status) {
        if (v != null && v instanceof TipRadioButton) {
            ((TipRadioButton) v).changeTipStatus(status);
            // After one tip changes, the combined red point is recomputed across all items.
            refreshFloatViewRedTip();
        }
    }

    @Override
    public void setItemVisible(int menuItem, boolean status) {
        // Hidden items use GONE so they take no space in the group's layout.
        View v = getMenuItem(menuItem);
        if (v != null) {
            if (status) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTipNumber(int menuItem, final int number) {
        // A number of 0 or less turns the tip off; a positive number turns it on and shows the
        // number.
        View v = getMenuItem(menuItem);
        if (v != null && v instanceof TipRadioButton) {
            ((TipRadioButton) v).changeTipStatus(number > 0);
            ((TipRadioButton) v).setTipNumberText(number, 0, 0, 0, 0);
            refreshFloatViewRedTip();
        }
    }

    @Override
    public void showNext(int targetIndex) {

    }

    @Override
    public void onItemClick(int index) {
        // Only active when extra is set and there are banner titles; isClick records that a banner
        // item was clicked.
        if (extra != null && floatWinInfo != null && floatWinInfo.wxConfig != null
                && !floatWinInfo.wxConfig.title.isEmpty()) {
            isClick = true;
            if (floatWinInfo.wxConfig.link != null && !floatWinInfo.wxConfig.link.isEmpty()) {
                List<String> links = floatWinInfo.wxConfig.link;
                // The link list parallels the titles. Example: links ["", "x"] with index 0
                // replays the public-account button, index 1 opens "x", and index 2 does nothing.
                // With no link list every index replays the button.
                if (index >= 0 && index <= (links.size() - 1)) {
                    String link = links.get(index);
                    if (TextUtils.isEmpty(link)) {
                        if (mRbtnGzh != null) {
                            mRbtnGzh.performClick();
                        }
                    } else {
                        openSdkWeb(link);
                    }
                }
            } else {
                if (mRbtnGzh != null) {
                    mRbtnGzh.performClick();
                }
            }
        }
    }

    /**
     * A logged-in user's name and session go with the web page; without a user the extras are
     * null. The page title is empty.
     */
    private void openSdkWeb(String link) {
        Bundle extras = null;
        ILoginCredentials info = floatView.getCurrentUser();
        if (info != null) {
            extras = new Bundle();
            extras.putString("user_name", info.getUname());
            extras.putString("sdk_session", info.getSessionId());
        }
        Utils.openWebActivity(getActivity(), link, "", extras);
    }

    @Override
    public void dismiss() {
        // The countdown is stopped on every dismiss so it stops updating the hint.
        super.dismiss();
        stopRecallTimer();
    }

    /**
     * Created only by startRecallTimer; the close button and dismiss cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Checks run in order: recall version, qualification, entered game, recall URL. Each failed
     * check after the first writes its reason to the recall hint and stops.
     */
    public void startRecallTimer() {
        //1、查看游戏接入版本,决定是否有召唤管理
        if (!YJRecallState.get().isRecallVersion()) {
            return;
        }
        //2、检查当前用户是否有召唤资格
        if (!YJRecallState.get().isRecallQualifications()) {
            updateRecallHint(YJRecallState.get().getQualificationsMsg());
            return;
        }
        //3、检查当前用户是否选角进入游戏
        if (!YJRecallState.get().isEnterGame()) {
            updateRecallHint("请先选择角色进入游戏后再打开活动页面");
            return;
        }
        //4、检查当前用户的召唤地址是否获得
        if (TextUtils.isEmpty(YJRecallState.get().getRecallUrl())) {
            updateRecallHint(YJRecallState.get().getGetRecallUrlMsg());
            return;
        }

        // Unparseable times stay 0. A return time of 0 stops with a hint, while an end time of 0
        // makes the remaining time negative and shows the all-zero message.
        long returnTime = 0;
        try {
            returnTime = Long.parseLong(YJRecallState.get().getReturnTime());//获得回归时间
        } catch (Exception e) {
        }

        long actEndTime = 0;
        try {
            actEndTime = Long.parseLong(YJRecallState.get().getActEndTime());//获得活动结束时间
        } catch (Exception e) {
        }
        if (returnTime == 0) {
            updateRecallHint("回归时间有误，请联系客服");
            return;
        }

        // Example: if the end time is 90061 seconds from now, the timer runs for 90061000 ms and
        // each tick gives Utils.timeConversion the remaining whole seconds.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long secondsInFuture = actEndTime - currentTimeSeconds;//格式化为秒

        if (secondsInFuture < 0) {
            updateRecallHint("活动时间仅剩：0天0时0分0秒");
        } else {
            // Ticks every second; onFinish does nothing, so the hint keeps the text of the last
            // tick.
            countDownTimer = new CountDownTimer(secondsInFuture * 1000, 1000) {//格式化为毫秒
                @Override
                public void onTick(long millisUntilFinished) {
                    long remainingSeconds = millisUntilFinished / 1000;
                    String countTime = Utils.timeConversion(remainingSeconds);
                    updateRecallHint("活动时间仅剩：" + countTime);
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }

    }

    public void stopRecallTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    private void updateRecallHint(String s) {
        // An empty message leaves the current hint unchanged, and the hint is shown only when both
        // banner views are bound.
        if (TextUtils.isEmpty(s)) {
            return;
        }

        if (recallInfoTipLL != null && recallTitle != null) {
            recallInfoTipLL.setVisibility(View.VISIBLE);
            recallTitle.setText(s);
        }
    }

}
