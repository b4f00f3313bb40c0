/*
 * Runs the login and post-login flow of a game SDK on top of BaseSDK. It picks an entry point (a
 * welcome dialog, a login dialog prefilled from local or server account history, or an
 * auto-created guest account), sends the credentials, and on success shows real-name verification
 * or requests a token. When the base class reports the login and real-name results, it applies
 * anti-addiction time limits and then builds the floating-window menus and the account or
 * bind-phone prompts. Logout, user switching and anti-addiction refusals all go through doLogout.
 * The isLogging, isShowAccount and isAntiAddictionLimit flags are shared across these asynchronous
 * callbacks and control re-entry.
 */
package com.selvora.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvora.common.Log;
import com.selvora.common.ResLoader;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJConstants;
import com.selvora.game.sdk.YJSDKParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.IActionContainer;
import com.selvora.game.sdk.base.IActionListener;
import com.selvora.game.sdk.base.IUI;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.FastRegResultBean;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.model.RealNameVerifiedResultBean;
import com.selvora.game.sdk.net.model.YJLoginParamsBean;
import com.selvora.game.sdk.net.utils.DateTool;
import com.selvora.mobile.dialog.YJLoginDialog;
import com.selvora.mobile.dialog.YJWelcomeDialog;
import com.selvora.mobile.fragment.IDismissListener;
import com.selvora.mobile.utils.IssuerUtils;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJSharePreferences;
import com.selvora.sdk.impl.YJSDKUIImpl;
import com.selvora.theme.YJThemeFactory;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class YJSDK extends BaseSDK {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static YJSDK instance;

    /**
     * Preference key, written as false after every successful login response.
     */
    static final String IS_FIRST_LOGIN = "YJSDK.yj_first_login";
    private YJSDKUI ui;
    /**
     * True while a login, guest-account or history request is in flight. login() refuses to start
     * another while it is set. Each response callback clears it, as do the dialog paths that wait
     * on the user and reset().
     */
    private boolean isLogging = false;
    /**
     * When true at the time the floating view is built, showFloatView shows the account dialog
     * with the stored credentials instead of the bind-phone tips. showAccountDialog clears it so
     * the dialog appears only once.
     */
    private boolean isShowAccount = false;
    /**
     * Set when an anti-addiction interrupt fails, so that the login() call made from the resulting
     * logout callback returns without logging in. login() clears it again, so it blocks exactly
     * one call.
     */
    private boolean isAntiAddictionLimit = false;

    public static YJSDK getInstance() {
        if (instance == null) {
            instance = new YJSDK();
        }
        return instance;
    }

    @Override
    protected boolean onPostInit(YJSDKParams sdkInitParams) {
        boolean isNeedPostLogin = false;
        if (ui == null) {
            isNeedPostLogin = true;
            IUI themeUi = YJThemeFactory.get().getThemeUI();
            // The theme's UI is adopted only if it implements YJSDKUI; otherwise a default
            // implementation is built around the presenter.
            if (themeUi != null && themeUi instanceof YJSDKUI) {
                ui = (YJSDKUI) themeUi;
            } else {
                ui = new YJSDKUIImpl(iPresenter);
            }

            // A theme-supplied listener is registered under its simple class name. Otherwise the
            // default listener gets the SDK, presenter, connector and UI so it can route UI
            // actions back into this class.
            IActionListener listener = YJThemeFactory.get().getActionListener(this);
            if (listener != null) {
                ui.addActionListener(
                        listener.getClass().getSimpleName(),
                        listener);
            } else {
                // 默认的IActionListener来管理UI与逻辑层交互
                ui.addActionListener("YJSDKActionListener",
                        new YJSDKActionListener(this, iPresenter, iConnector, ui));
            }
        }
        return isNeedPostLogin;
    }

    @Override
    protected YJSDKUI getOwnerUI() {
        return ui;
    }

    @Override
    public void login(Activity activity) {
        Log.d("YJSDK:login");

        // Either condition dismisses the progress view and aborts the login. The flag is cleared
        // here even when the time-limit tips were the reason for aborting.
        if (isAntiAddictionLimit || isShowTimeLimitTips()) {
            isAntiAddictionLimit = false;
            getOwnerUI().dismissProgress();
            return;
        }

        if (isLogging) {
            Log.w("YJSDK:logging");
        } else {
            isLogging = true;
            doLogin(activity);
        }
    }

    @Override
    protected void handBaseAction(int actionCode, IActionContainer container, Bundle params) {
        // Action code 402 additionally shows the bind-phone tips dialog. Every code, 402 included,
        // still reaches the base handler afterwards.
        switch (actionCode) {
            case 402:
                showBindPhoneTipsDialog(getActivity(container));
                break;
        }

        super.handBaseAction(actionCode, container, params);
    }

    void doLogin(Activity activity) {
        // With no stored account or an empty stored name, the user must pick an entry point.
        // Otherwise the stored name and password are sent straight to requestLogin with no extra
        // callback.
        if (iPresenter.getAccount() == null || TextUtils.isEmpty(iPresenter.getAccount().getName())) {
            startLauncher(activity, isShowWelcome());
        } else {
            requestLogin(activity, iPresenter.getAccount().getName(), iPresenter.getAccount().getPassword(), null);
        }
    }

    protected final void startLauncher(final Activity activity, boolean isShowWelcome) {
        // isShowWelcome() returns false unless a subclass overrides it, so by default this goes
        // straight to showLogin.
        if (isShowWelcome) {
            showWelcomeDialog(activity);
        } else {
            showLogin(activity, null);
        }
    }

    protected boolean isShowWelcome() {
        return false;
    }

    private void showWelcomeDialog(final Activity activity) {
        // Cleared because the dialog now waits on the user; each button starts its own request,
        // and that request sets the flag again.
        isLogging = false;
        getOwnerUI().showWelcomeDialog(activity, new YJWelcomeDialog.OnLoginClickListener() {
            @Override
            public void onClickLogin(IActionContainer container) {
                showLogin(activity, container);
            }

            @Override
            public void onClickPhoneLogin(IActionContainer container) {
            }

            @Override
            public void onClickRegister(IActionContainer container) {
                // Opens the registration dialog with request code 102, reusing the welcome
                // dialog's container.
                getOwnerUI().showRegisterDialog(activity, 102, container);
            }

            @Override
            public void onClickGuest(IActionContainer container) {
                // Passes no callback, so guestLogin logs in with the new account itself instead of
                // handing it back.
                guestLogin(activity, false, null);
            }
        });
    }

    /**
     * Credentials of a guest account auto-created for the login dialog. If the user then logs in
     * with exactly this pair, showLoginDialog dispatches the register event once and clears both
     * fields.
     */
    private String guestAct = "";
    private String guestPwd = "";

    private void showLogin(final Activity activity, final IActionContainer container) {
        // Progress is dismissed by showLoginDialog on both the local and the server-history paths.
        getOwnerUI().showProgress(activity, "正在加载数据...");
        isLogging = true;
        if (iPresenter.getLoginCredentials().isHaveLocalAccount()) {
            final String fillName;
            final String fillPwd;
            AccountInfo lastAccount = iPresenter.getLoginCredentials().getLastAccount();
            final List<AccountInfo> localActList = iPresenter.getLoginCredentials().getLocalAccountList();
            // The last saved account is preferred. If it lacks a name or password, the last
            // element of the local list is used instead. This assumes the list is non-empty
            // whenever isHaveLocalAccount() is true, because size() - 1 on an empty list is -1.
            if (lastAccount == null || TextUtils.isEmpty(lastAccount.getName())
                    || TextUtils.isEmpty(lastAccount.getPassword())) {
                fillName = localActList.get(localActList.size() - 1).getName();
                fillPwd = localActList.get(localActList.size() - 1).getPassword();
            } else {
                fillName = lastAccount.getName();
                fillPwd = lastAccount.getPassword();
            }
            isLogging = false;
            showLoginDialog(activity, fillName, fillPwd, localActList, container);
        } else {
            // With no local accounts, the server history is fetched. A null response is passed on
            // as a null list, which reqHistoryAccountResponse treats the same as an empty history.
            iConnector.getHistoryAccount(activity, new RequestCallback() {
                @Override
                public void onRequestFinished(String mark, Object object) {
                    isLogging = false;
                    List<AccountInfo> list = null;
                    if (object != null) {
                        // The connector's result object is expected to be a List of AccountInfo;
                        // any other type fails here with a ClassCastException.
                        list = (List<AccountInfo>) object;
                    }
                    reqHistoryAccountResponse(activity, list, container);
                }
            });
        }
    }

    /**
     * 处理sdk服务器返回的历史账号,后进入登录框
     *
     * @param activity
     */
    protected void reqHistoryAccountResponse(final Activity activity, final List<AccountInfo> list, final IActionContainer container) {
        // Only the first history entry is used to prefill. If it is missing or has no name, the
        // login dialog opens without the history list, either with auto-guest credentials or with
        // empty fields.
        AccountInfo ret = Utils.getElementByList(list, 0);
        String account = "";
        String pwd = "";
        if (ret == null || TextUtils.isEmpty(ret.getName())) {
            if (isAutoCreateGuest()) {
                guestLogin(activity, false, new DefaultCallback<FastRegResultBean>() {
                    @Override
                    public void onResult(String mark, FastRegResultBean results) {
                        // If guest creation fails or returns blanks, guestAct and guestPwd keep
                        // their previous values (initially empty), and the dialog opens with
                        // those.
                        if (results != null && !TextUtils.isEmpty(results.getUname())
                                && !TextUtils.isEmpty(results.getPwd())) {
                            guestAct = results.getUname();
                            guestPwd = results.getPwd();
                        }

                        showLoginDialog(activity, guestAct, guestPwd, null, container);
                    }
                });
            } else {
                showLoginDialog(activity, account, pwd, null, container);
            }
            return;
        } else {
            account = ret.getName();
            pwd = ret.getPassword();
        }
        onGetHistoryAccountResult(activity, list, account, pwd, container);
    }

    /**
     * Subclass hook. The default simply opens the login dialog with the first entry prefilled and
     * the whole history list available.
     */
    protected void onGetHistoryAccountResult(final Activity activity, final List<AccountInfo> list, String account, String pwd, final IActionContainer container) {
        showLoginDialog(activity, account, pwd, list, container);
    }

    protected boolean isAutoCreateGuest() {
        return true;
    }

    /**
     * 游客登录
     */
    void guestLogin(final Activity activity, final boolean showAccount,
                    final DefaultCallback<FastRegResultBean> callback) {
        final RequestCallback accountCallback = new RequestCallback() {
            @Override
            public void onRequestFinished(String string, Object object) {
                LoginResultBean result = (LoginResultBean) object;
                if (result != null && result.ret != 1) {
                }
            }
        };

        // The random-account request sets the flag, and its callback clears it and dismisses the
        // progress view that getRandomAccount showed.
        isLogging = true;
        getRandomAccount(activity, new DefaultCallback<FastRegResultBean>() {
            @Override
            public void onResult(String mark, FastRegResultBean bean) {
                isLogging = false;
                getOwnerUI().dismissProgress();
                // A caller-supplied callback takes over completely: the bean, possibly null, is
                // handed back and no login or register event happens here.
                if (callback != null) {
                    callback.onResult(mark, bean);
                    return;
                }
                if (bean != null && !TextUtils.isEmpty(bean.getUname())
                        && !TextUtils.isEmpty(bean.getPwd())) {
                    String account = bean.getUname();
                    String pwd = bean.getPwd();
                    // The order matters. dispatchRegisterEvent writes isShowAccount() back into
                    // the field, so with the default getter the value set here survives, while a
                    // subclass overriding isShowAccount replaces it.
                    setShowAccountState(showAccount);
                    dispatchRegisterEvent(account, 0);
                    requestLogin(activity, account, pwd, accountCallback);
                } else {
                    // Without a usable account the flow falls back to the entry-point selection.
                    startLauncher(activity, isShowWelcome());
                }
            }

            @Override
            public String getNullTips() {
                return "没有获得默认账号";
            }
        });
    }

    void dispatchRegisterEvent(String account, int code) {
        Log.i("dispatchRegisterEvent");
        // Event 10001 carries the account name and the given code under the two argument keys.
        // Guest creation and a first login with a guest pair both pass code 0.
        Bundle b = new Bundle();
        b.putString("ActionCode.Argument.account", account);
        b.putInt("ActionCode.Argument.ActionBroadcastReceiver.actionCode",
                code);

        iPresenter.dispatchEvent(10001, b);
        // Re-syncs the field with the overridable getter after every register event.
        setShowAccountState(isShowAccount());
    }

    void setShowAccountState(boolean isShow) {
        isShowAccount = isShow;
    }

    protected boolean isShowAccount() {
        return isShowAccount;
    }

    private void showAccountDialog(final Activity activity, final String account, final String pwd) {
        // Cleared before the dialog opens, so a later showFloatView does not show it again.
        setShowAccountState(false);
        getOwnerUI().showAccountDialog(activity, account, pwd,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // onDisplayed is deferred until this dialog closes, which is why
                        // showFloatView returns early on this path.
                        showBindPhoneTips(activity, account);
                        onDisplayed();
                    }
                });
    }

    /**
     * 获取游客帐号
     */
    void getRandomAccount(final Activity activity, RequestCallback callback) {
        // The progress view shown here must be dismissed by the callback; guestLogin's callback
        // does so.
        getOwnerUI().showProgress(activity, "正在加载数据...");
        iConnector.getRandomAccount(activity, callback);
    }

    /**
     * 请求登录
     */
    void requestLogin(final Activity activity, final String account,
                      final String pwd, final RequestCallback callback) {
        Log.d("YJRequestLogin ");
        isLogging = true;
        getOwnerUI().showProgress(activity, "正在登录...");
        // The static openid override is reset before every attempt, so a value from an earlier
        // login cannot leak into this one.
        IssuerUtils.isReviseOpenId = false;
        IssuerUtils.reviseOpenId = "";
        iConnector.login(activity, account, pwd, new DefaultCallback<LoginResultBean>() {
            @Override
            public void onResult(String mark, LoginResultBean result) {
                isLogging = false;
                getOwnerUI().dismissProgress();
                // Only ret == 1 counts as success. A null result or any other ret value takes the
                // failure branch.
                if (result != null && result.ret == 1) {
                    // openid
                    if (iPresenter.getChannelId() == 127 && !TextUtils.isEmpty(result.getOpenId())) {
                        // For channel 127 with a non-empty openid, the uid is replaced by the
                        // openid and the static fields record the override for other code to read.
                        Log.i("revise openid:" + result.getOpenId());
                        result.setUid(result.getOpenId());
                        IssuerUtils.isReviseOpenId = true;
                        IssuerUtils.reviseOpenId = result.getOpenId();
                    }
                    // User info and credentials are stored before the real-name check, because
                    // showRealNameVerifyDialog and requestToken read presenter state.
                    iPresenter.setUserInfo(result);

                    iPresenter.setAccount(account,pwd);

                    YJSharePreferences.save(activity, IS_FIRST_LOGIN, false);
                    // 判断实名认证
                    if (needRealNameVerified(result) && !iPresenter.userRealNameVerified()) {
                        // The verification dialog is shown only when the check value is 1 or 2 and
                        // the presenter does not already mark the user as verified; every other
                        // case requests the token at once.
                        showRealNameVerifyDialog(activity, result, account, pwd);
                    } else {
                        requestToken(result);
                    }
                } else {
                    // clear userInfo
                    Log.d("requestLogin Error");
                    // On failure, state is cleared and the game receives an empty YJToken. The
                    // login dialog, without the welcome screen, reopens only when the auto-relogin
                    // metadata flag is set.
                    clearAll();
                    if (sdkCallBack != null) {
                        sdkCallBack.onLoginResult(new YJToken());
                    }
                    if (iPresenter.getMetaData().getBoolean(YJConstants.METADATA_NAME_AUTO_RELOGIN)) {
                        startLauncher(activity, false);
                    }
                }

                // The caller's callback runs after either branch and receives the raw result,
                // which may be null.
                if (callback != null) {
                    callback.onRequestFinished(mark, result);
                }
            }
        });
    }

    /**
     * 是否需要实名审核，校验值为1或2时需要
     **/
    private boolean needRealNameVerified(LoginResultBean result) {
        // For example, a check value of 1 or 2 gives true, while 0 or 3 gives false.
        return result.getCheck_verified() == 1 || result.getCheck_verified() == 2;
    }

    /**
     * 请求token
     */
    void requestToken(LoginResultBean result) {
        // The channel id is turned into a string by concatenation, for example 127 becomes "127".
        // This method shows a progress view on the main activity but does not dismiss it.
        YJLoginParamsBean loginParam = new YJLoginParamsBean(
                result.getUname(),
                result.getSessionid(),
                iPresenter.getDeviceId(),
                iPresenter.getAgentId(),
                iPresenter.getSiteId(),
                iPresenter.getChannelId() + "");
        String resultJson = Utils.toJson(loginParam);
        Log.d("YJLoginParam: " + resultJson);
        Log.d("request token");
        getOwnerUI().showProgress(getMainActivity(), "正在登录...");
        iConnector.requestToken(resultJson, "");
    }

    /**
     * 获取Activity
     */
    protected Activity getActivity(IActionContainer container) {
        // Delegates to the base class; handBaseAction uses it to find an activity for its dialogs.
        return getContainerActivity(container);
    }

    /**
     * 是否需要更新信息
     */
    @Override
    protected boolean isReqUserStatus() {

        // True only when the float-window info and its menu both exist and the menu contains
        // "mail" or "gift".
        return iPresenter.getFloatWinInfo() != null
                && iPresenter.getFloatWinInfo().menu != null
                && (iPresenter.getFloatWinInfo().menu.contains("mail")
                || iPresenter.getFloatWinInfo().menu.contains("gift"));
    }

    @Override
    protected void onLoginResult(boolean isSuccess) {
        // Only a successful login moves on to the real-name state check; a failure is not handled
        // here.
        if (isSuccess) {
            checkRealNameState();
        }
    }

    @Override
    protected void onMsgReadStateChanged() {
        if (isReqUserStatus()) {
            // 更新邮件状态
            int unreadMessageCount = getUnreadMessageCount();
            // Menu item 32 is kept visible, and its badge is on only while at least one message is
            // unread.
            getOwnerUI().notifyFloatViewMenuChanged(
                    32, true, unreadMessageCount > 0);
        }
    }

    @Override
    protected void onRealNameStateResult(boolean isSuccess, RealNameVerifiedResultBean result) {
        // On success, a verified user whose loginLimitTime is 1 goes through the anti-addiction
        // interrupt with the user id and birthday; every other success, including a null result or
        // data, shows the float view.
        if (isSuccess) {
            if (result != null && result.data!=null) {
                if (result.data.isVerified == 1 && result.data.loginLimitTime == 1) {
                    antiAddictionInterrupt(String.valueOf(iPresenter.getToken().getUserID()),
                            String.valueOf(result.data.brithday), null);
                } else {
                    showFloatView();
                }
            } else {
                showFloatView();
            }
        } else {
            // 游戏344需要特殊处理
            if (iPresenter.getGameId() == 344 && result != null && result.data != null) {
                if(result.data.loginLimitTime == 1){
                    if(isPlaying()){
                        showFloatView();
                    }else{
                        ToastUtils.toastShow(YJState.get().getMainActivity(), "未成年用户仅可在周五、周六、周日或法定节假日20:00-21:00期间登陆游戏");
                        doLogout(getMainActivity(), null, false);
                    }
                }else{
                    showFloatView();
                }
            } else {
                doLogout(getMainActivity(), null, false);
            }
        }
    }

    /**
     * 当前是否处于允许游戏的时间段
     */
    private boolean isPlaying(){
        // Calendar numbers Sunday as 1, so "2" to "5" are Monday to Thursday. Play is allowed only
        // on Friday, Saturday or Sunday and only when DateTool reports the time inside the window
        // built from 20:00 and 21:00. For example, a Saturday (7) inside that window gives true,
        // and a Tuesday (3) gives false at any hour.
        Calendar date = Calendar.getInstance();
        // The time zone is set on this Calendar, so the weekday is computed in GMT+8. DateTool's
        // window check reads its own clock.
        date.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String dayOfWeek = String.valueOf(date.get(Calendar.DAY_OF_WEEK));
        String[] forbidWeek = {"2", "3", "4", "5"};
        boolean compareResult = DateTool.isEffectiveDate(DateTool.getTimeStr(20,0), DateTool.getTimeStr(21, 0));
        Log.i("isPlaying:"+dayOfWeek+",compareResult:"+compareResult);
        return !Arrays.asList(forbidWeek).contains(dayOfWeek)&&compareResult;
    }

    @Override
    protected void onPostAntiAddictionInterrupt(boolean isSuccess, int errorCode, String resultJson) {
        // A failed interrupt sets the limit flag and logs out without the nppa report. After that,
        // the callback shows the time-limit tips, and its login() call is swallowed by the flag.
        if (isSuccess) {
            showFloatView();
        } else {
            isAntiAddictionLimit = true;
            doLogout(getMainActivity(), new RequestCallback() {
                @Override
                public void onRequestFinished(String s, Object o) {
                    showTimeLimitTips(getMainActivity());
                    login(getMainActivity());
                }
            }, false);
        }
    }

    private void showFloatView() {
        // 获取客服联系方式信息
        iConnector.getCustomerServiceContact(
                getMainActivity(), iPresenter.getToken()
                        .getUsername(), "", "", "", null);
        if (isShowLoginWelcomeToast()) {
            // 显示欢迎信息浮框
            getOwnerUI().showLoginWelcomeToast(getMainActivity(),
                    iPresenter.getToken().getUsername());
        }
        //nppa游戏，登录数据上报
        if (iPresenter.getGameData() != null && iPresenter.getGameData().nppaVerify) {
            iConnector.nppaSubmitAction(1, iPresenter.getToken().getUsername(), iPresenter.getSessionId(), null);
        }
        // When hideWindow(true) returns true, the float view, account dialog and bind-phone tips
        // are all skipped, but onDisplayed still runs.
        if (!iPresenter.hideWindow(true)) {
            Activity activity = getMainActivity();
            // 创建浮框
            getOwnerUI().createFloatView(activity);

            boolean isShowFloatRedPoint = updateMenuItems();
            getOwnerUI().updateFloatViewTip(isShowFloatRedPoint);

            // 设置extension
            getOwnerUI().setFloatViewExtension(getFloatViewExtra());

            getOwnerUI().setFloatViewMenuOpenListener(this);

            // This path returns early because the account dialog's dismiss listener calls
            // onDisplayed itself.
            if (isShowAccount()) {
                showAccountDialog(activity, iPresenter.getAccount().getName(),
                        iPresenter.getAccount().getPassword());
                return;
            } else {
                showBindPhoneTips(activity, iPresenter.getUserInfo().getUname());
            }
        }
        onDisplayed();
    }

    /**
     * Empty hook, called once the post-login UI has settled.
     */
    protected void onDisplayed() {
    }

    protected void onUserStatusChange() {
    }

    /**
     * 更新菜单列表显示
     */
    protected boolean updateMenuItems() {
        // Each item's visibility and badge is set, and the overall float red dot is the OR of
        // every badge. For example, with lastGiftId 12 and a cached gift id of 10, the gift item
        // 48 gets a badge and the method returns true.
        boolean isShowFloatRedPoint = false;
        FloatWinInfoData info = iPresenter.getFloatWinInfo();
        if (info != null) {
            //wxqrcode start
            if (info.wxConfig != null && !TextUtils.isEmpty(info.wxConfig.qrcode) && !TextUtils.isEmpty(info.wxConfig.wechatName)) {
                // Item 80 shows only when both the QR code and the name are present. Its badge
                // comes from the stored last-show-time check for this game.
                getOwnerUI().setFloatViewMenuVisible(80, true);
                // 更新微信二维码菜单状态
                isShowFloatRedPoint = YJSharePreferences.getLastShowMenuTime(getMainActivity(),
                        iPresenter.getGameId());
                getOwnerUI().updateFloatViewMenuStatus(80,
                        isShowFloatRedPoint);
            } else {
                getOwnerUI().setFloatViewMenuVisible(80, false);
            }
            //wxqrcode end

            // 更新邮件可读状态显示
            boolean isShowMail = info.menu != null
                    && info.menu
                    .contains("mail");
            getOwnerUI().notifyFloatViewMenuChanged(32,
                    isShowMail,
                    isShowMail && getUnreadMessageCount() > 0);

            // Unread mail counts towards the red dot only when the mail item is visible.
            isShowFloatRedPoint = isShowFloatRedPoint || (isShowMail && getUnreadMessageCount() > 0);
            // 更新礼包可领取状态显示
            boolean isShowGift = info.menu != null
                    && info.menu
                    .contains("gift");
            getOwnerUI().setFloatViewMenuVisible(48, isShowGift);
            // The cached gift id is stored per user name; a newer server id than the cached one
            // means an unclaimed gift.
            int cacheGid = YJSharePreferences.getLastGiftId(getMainActivity(), iPresenter.getUserInfo().getUname());
            getOwnerUI().updateFloatViewMenuStatus(48, isShowGift && info.lastGiftId > cacheGid);

            isShowFloatRedPoint = isShowFloatRedPoint || (isShowGift && info.lastGiftId > cacheGid);
            // 更新扩展菜单
            getOwnerUI().setFloatViewMenuVisible(96,
                    info.extMenu != null && !TextUtils.isEmpty(info.extMenu.link));
        }

        // 更新绑定状态显示
        boolean isShowAccountTip = iPresenter.getUserInfo().getBindPhone() != 1
                && YJSharePreferences.isShowMyAccountRedP(getMainActivity());
        // Item 16 gets a badge when no phone is bound (bindPhone is not 1) and the preference
        // still allows the account red dot.
        getOwnerUI().updateFloatViewMenuStatus(16, isShowAccountTip);

        isShowFloatRedPoint = isShowFloatRedPoint || isShowAccountTip;

        // An extension can only turn the red dot on, never clear it, because its flag is ORed in.
        if (sdkExtension != null && sdkExtension.getFloatWinMenuView() != null) {
            boolean flag = sdkExtension.getFloatWinMenuView().changeFloatViewTip(getOwnerUI(),isShowFloatRedPoint);
            isShowFloatRedPoint = isShowFloatRedPoint || flag;
        }

        return isShowFloatRedPoint;
    }

    /**
     * 判断是否显示绑定手机
     */
    protected void showBindPhoneTips(final Activity activity, final String account) {
        // Any exception from the check or the dialog is printed and swallowed, so the callers in
        // showFloatView and the account dialog's dismiss listener always continue to onDisplayed.
        try {
            if (isShowBindPhone(activity, account)) {
                showBindPhoneTipsDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBindPhoneTipsDialog(final Activity activity) {
        // Uses the ui field directly. The click listener opens the bind-phone fragment, passing
        // BUTTON_NEGATIVE under the container's button key.
        ui.showDialog(activity, null,
                ResLoader.get(activity).getString("yj_bind_phone_tips_text"), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        b.putInt("IActionContainer.button", DialogInterface.BUTTON_NEGATIVE);
                        getOwnerUI().showBindPhoneFragment(activity, b, null);
                    }
                }, null,
                null, false, null, null);
    }

    /**
     * 在这里定义判断显示绑定手机的条件
     */
    protected boolean isShowBindPhone(Activity activity, String account) {
        // A bound phone, or both tip flags being off, returns false before the login count is
        // touched. Otherwise loginCount is read before setLoginCount records this login, so the
        // first call for an account still sees its old count.
        boolean hadBindPhone = iPresenter.getUserInfo().getBindPhone() == 1;

        boolean isShow = false;
        if (hadBindPhone) {
            return isShow;
        }
        GameInfoData.ShowBindTip showBindTip = iPresenter.getGameData().showBindTip;
        boolean isHourShowBPDialog = null != showBindTip && showBindTip.showBindPhoneHour;
        boolean isShowBPDialog = null != showBindTip && showBindTip.showBindPhone;
        int limitHours = null != showBindTip ? showBindTip.limitBindPhoneHour : 0;

        int loginCount = YJSharePreferences.getLoginCount(activity, account);
        long lastShowTime = YJSharePreferences.getLastShowBindPhoneTime(activity, account);
        long currentTime = System.currentTimeMillis();
        // For example, with limitHours 24 the threshold is 24 * 3600 * 1000 = 86,400,000 ms. A
        // last-show time of 0 makes this true.
        boolean timeUp = currentTime - lastShowTime > limitHours * 60 * 60 * 1000L;

        if (!isHourShowBPDialog && !isShowBPDialog) {
            return isShow;
        }

        YJSharePreferences.setLoginCount(activity, account);
        // && binds tighter than ||, so the tip shows for (showBindPhone and first login) or
        // (hourly mode and time is up).
        if (isShowBPDialog && loginCount == 0 || isHourShowBPDialog && timeUp) {
            isShow = true;
            long showTime = currentTime;
            // With only the hourly flag on, a first login whose time is up is not shown; instead,
            // the last-show time is set to 0 so the hourly check stays due.
            if (!isShowBPDialog && loginCount == 0 && isHourShowBPDialog && timeUp) {
                showTime = 0;
                isShow = false;
            }
            YJSharePreferences.updateLastShowBindPhoneTime(activity, account, showTime);

        }
        return isShow;
    }

    /**
     * Subclass hook; the default shows the welcome toast after every login.
     */
    protected boolean isShowLoginWelcomeToast() {
        return true;
    }

    private void showLoginDialog(final Activity activity, String account,
                                 String pwd, List<AccountInfo> accountsList, IActionContainer container) {
        // Dismisses whatever progress the history or guest request left before the dialog opens.
        // The auto-login checkbox starts from the saved preference and is saved again on every
        // click.
        getOwnerUI().dismissProgress();
        boolean isAutoLogin = YJSharePreferences.isAutoLogin(activity);
        getOwnerUI().showLoginDialog(activity, account, pwd, isAutoLogin,
                accountsList,
                new YJLoginDialog.OnClickLoginListener() {
                    @Override
                    public void onClick(final String account, final String pwd,
                                        boolean checked, final YJLoginDialog dialog) {
                        YJSharePreferences.setAutoLogin(activity, checked);
                        requestLogin(activity, account, pwd, new RequestCallback() {
                            @Override
                            public void onRequestFinished(String string, Object object) {
                                dialog.hideProgress();
                                LoginResultBean result = (LoginResultBean) object;
                                // On success, the register event fires only for the exact guest
                                // pair created for this dialog, and the pair is then cleared so
                                // the event cannot fire twice. On failure, the server message is
                                // toasted if present, and a default text otherwise.
                                if (result != null && result.ret == 1) {
                                    if (!TextUtils.isEmpty(guestAct) && guestAct.equals(account)
                                            && !TextUtils.isEmpty(guestPwd) && guestPwd
                                            .equals(pwd)) {
                                        guestAct = "";
                                        guestPwd = "";

                                        dispatchRegisterEvent(account, 0);
                                    }
                                    dialog.close();
                                } else {
                                    String msg = "登录异常，请重试！";
                                    if (result != null && !TextUtils.isEmpty(result.msg)) {
                                        msg = result.msg;
                                    }
                                    getOwnerUI().showToast(activity, msg);
                                }
                            }
                        });
                    }
                }, container);
    }

    private void showRealNameVerifyDialog(final Activity activity, final LoginResultBean result,
                                          String account, String pwd) {
        IDismissListener l = null;
        // A one-element array lets the anonymous listener flip the flag, since a captured local
        // must be effectively final. The flag ensures that, for check value 1, the token is
        // requested at most once, on the first dismissal without the positive button.
        final Boolean[] initListener = {true};
        if (result.getCheck_verified() == 1) {
            l = new IDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, int which) {
                    if (initListener[0] && which != DialogInterface.BUTTON_POSITIVE) {
                        initListener[0] = false;
                        requestToken(result);
                    }
                }
            };
        } else if (result.getCheck_verified() == 2) {
            // Check value 2 is mandatory: any dismissal logs out and restarts the entry flow, and
            // game 344 also shows a toast asking for verification first.
            l = new IDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog, int which) {
                    logout(activity, new RequestCallback() {
                        @Override
                        public void onRequestFinished(String mark, Object object) {
                            startLauncher(activity, isShowWelcome());
                            if (iPresenter.getGameId() == 344) {
                                ToastUtils.toastShow(activity, "请先实名后再进入游戏");
                            }
                        }
                    });
                }
            };
        }

        Bundle b = new Bundle();
        // The fragment is non-cancelable and gets the check value plus the account and password.
        b.putInt("ActionCode.Argument.button", DialogInterface.BUTTON_NEGATIVE);
        b.putBoolean("ActionCode.Argument.cancelable", false);
        b.putInt("ActionCode.Argument.result", result.getCheck_verified());
        b.putString("ActionCode.Argument.account", account);
        b.putString("ActionCode.Argument.password", pwd);
        getOwnerUI().showRealNameFragment(activity, b, false, l, null);
    }

    @Override
    protected void switchUser(final Activity activity) {
        // Always logs out first; the login dialog, not the welcome screen, opens only after the
        // logout finishes.
        logout(activity, new RequestCallback() {
            @Override
            public void onRequestFinished(String s, Object o) {
                showLogin(activity, null);
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        logout(activity, null);
    }

    void logout(final Activity activity, final RequestCallback callback) {
        // Public logout paths always request the nppa logout report. The real-name and
        // anti-addiction failure paths call doLogout with false instead.
        doLogout(activity, callback, true);
    }

    private void doLogout(final Activity activity, final RequestCallback callback, final boolean needUpload) {
        // When not logged in, state is cleared and the callback runs at once with null, without
        // the connector call and without logoutResultCallback.
        if (!iPresenter.isLogged()) {
            clearAll();
            if (callback != null) {
                callback.onRequestFinished("", null);
            }
        } else {
            getOwnerUI().showProgress(activity, "正在注销");
            // The user name and session id are captured before clearAll runs, so the nppa logout
            // report (action 0) still has them.
            final String uname = iPresenter.getUserInfo().getUname();
            final String sid = iPresenter.getSessionId();
            iConnector.logout(activity, new RequestCallback() {
                @Override
                public void onRequestFinished(String mark, Object object) {
                    getOwnerUI().dismissProgress();
                    if (iPresenter.getGameData() != null && iPresenter.getGameData().nppaVerify && needUpload) {
                        iConnector.nppaSubmitAction(0, uname, sid, null);
                    }
                    clearAll();
                    Log.d("YJSDK logout");
                    if (callback != null) {
                        callback.onRequestFinished(mark, object);
                    }
                    // The logout result is reported after the caller's callback, once all state
                    // has been cleared.
                    logoutResultCallback();
                }
            });
        }
    }

    @Override
    public void submitExtraData(Activity activity, YJUserExtraData data) {
        super.submitExtraData(activity, data);
        // The float-view guide appears once per user name: only when guiding is enabled, the data
        // type is 3 and it has not been recorded as shown. The flag is then persisted.
        if (iPresenter.getFloatWinInfo().guide &&
                data.getDataType() == 3 &&
                !YJSharePreferences.getIsShowGuideTip(activity, iPresenter.getUserInfo().getUname())) {
            getOwnerUI().updateFloatViewGuide(true);
            YJSharePreferences.updateShowGuideTip(activity,
                    iPresenter.getUserInfo().getUname(), true);
        }
    }

    @Override
    public void reset() {
        // Clears the login and account-dialog flags along with the base state;
        // isAntiAddictionLimit is left as it is.
        super.reset();
        isShowAccount = false;
        isLogging = false;
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle methods only log and then delegate to the base class.
        Log.d("YJSDK onCreate");
        super.onCreate(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("YJSDK onPause");
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("YJSDK onResume");
        super.onResume(activity);
    }
}
