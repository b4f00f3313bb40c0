/*
 * Abstract SDK core shared by concrete SDKs. init records the instance in a static slot and
 * creates the presenter and connector once. It then fetches game info and reports the result to
 * the game's callback, showing the privacy dialog when the user hasn't yet agreed. Login ends in
 * onTokenResult, reached through the connector's token callback, which chains float-window and
 * user-status requests before telling the game and the subclass. Static helpers give UI code the
 * current instance's presenter, UI and extension. Subclasses supply the UI and the login, logout,
 * real-name and anti-addiction reactions.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvora.common.Log;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJSDKCallBack;
import com.selvora.game.sdk.YJSDKParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.DefaultCallback;
import com.selvora.game.sdk.net.RequestCallback;
import com.selvora.game.sdk.net.YJConnector;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.RealNameVerifiedResultBean;
import com.selvora.game.sdk.recall.YJRecallState;
import com.selvora.mobile.activity.YJWebReActivity;
import com.selvora.mobile.dialog.YJCustomAlertDialog;
import com.selvora.mobile.dialog.YJFirstAgreementDialog;
import com.selvora.mobile.floatView.IFloatView;
import com.selvora.mobile.utils.IssuerUtils;
import com.selvora.mobile.utils.MiitInit;
import com.selvora.mobile.utils.YJSharePreferences;

/** SDK核心：初始化、token、实名与防沉迷、角色数据、支付和浮窗信息 */
public abstract class BaseSDK implements IFloatView.OnMenuOpenListener {
    /**
     * Set by each init call, so the instance initialised last serves the static helpers; they
     * return null before any init.
     */
    private static BaseSDK current;

    /**
     * Created on the first init and kept across later inits, together with the game data, token
     * and float-window info it stores.
     */
    protected IPresenter iPresenter;
    /**
     * Built together with the presenter; its token callback is fixed at that moment and routes to
     * onTokenResult.
     */
    protected IConnector iConnector;
    /**
     * Replaced on each init and null before it; logoutResultCallback and handBaseAction check it
     * for null.
     */
    protected YJSDKCallBack sdkCallBack;
    protected ISDKExtension sdkExtension;
    /**
     * Last unread count from the user-status request; a null reply keeps the old value, and reset
     * sets it to 0.
     */
    private int unreadMessageCount;
    /**
     * Message from the latest anti-addiction reply, or null when the reply had none; read by
     * showTimeLimitTips.
     */
    private String timeLimitMsg;
    private Dialog timeLimitDialog;

    /** 界面发出的动作交给当前SDK界面注册的监听 */
    public static void sendAction(int code, IActionContainer container, Bundle data) {
        // Actions are dropped silently before init, or when the subclass has no UI.
        if (current != null && current.getOwnerUI() != null) {
            current.getOwnerUI().handleAction(code, container, data);
        }
    }

    public static Bundle getMetaData() {
        return current == null ? null : current.iPresenter.getMetaData();
    }

    public static ILoginCredentials getCurrentUser() {
        return current == null ? null : current.iPresenter.getLoginCredentials();
    }

    public static ISDKExtension.IFloatWinMenuView getFloatWinMenuView() {
        return current == null || current.sdkExtension == null ? null : current.sdkExtension.getFloatWinMenuView();
    }

    public void init(final Activity activity, final YJSDKParams params, YJSDKCallBack callBack) {
        current = this;
        sdkCallBack = callBack;
        // ImageLoader is a process-wide singleton, so it is configured only on the first SDK init.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        if (iPresenter == null) {
            iPresenter = new YJPresenter();
            iConnector = new YJConnector(iPresenter, new DefaultCallback<YJToken>() {
                @Override
                public void onResult(String mark, YJToken token) {
                    onTokenResult(token);
                }
            });
        }
        MiitInit.initOaid(activity);
        iConnector.getGameInfo(activity, new DefaultCallback<GameInfoData>() {
            @Override
            public void onResult(String mark, GameInfoData data) {
                // A null result means the game-info request failed; the game hears false, and no
                // privacy dialog appears.
                if (data == null) {
                    sdkCallBack.onInitResult(false);
                    return;
                }
                iPresenter.setGameData(data);
                YJSharePreferences.isInitFinish = true;
                // The result of onPostInit is only logged and never changes the init outcome.
                Log.d("onPostInit: " + onPostInit(params));
                // The dialog does not block; onInitResult(true) is delivered while it is still
                // showing.
                if (!YJSharePreferences.isPrivacyAgreement(activity)) {
                    new YJFirstAgreementDialog(activity, getAgreementUrl()).show();
                }
                sdkCallBack.onInitResult(true);
            }
        });
    }

    public String getAgreementUrl() {
        return YJState.get().getH5Domain() + "/agreement";
    }

    public void setSDKExtension(ISDKExtension extension) {
        sdkExtension = extension;
    }

    protected abstract boolean onPostInit(YJSDKParams sdkInitParams);

    protected abstract IUI getOwnerUI();

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    protected abstract void switchUser(Activity activity);

    /** 游戏调用的切换账号 */
    public final void doSwitchUser(Activity activity) {
        // Public final wrapper so that YJAPI, in another package, can reach the protected
        // switchUser; subclasses override switchUser, not this method.
        switchUser(activity);
    }

    protected abstract void onLoginResult(boolean isSuccess);

    protected abstract void onRealNameStateResult(boolean isSuccess, RealNameVerifiedResultBean result);

    protected abstract void onPostAntiAddictionInterrupt(boolean isSuccess, int errorCode, String resultJson);

    /**
     * Defaults to false, so onMenuOpen does nothing unless a subclass opts in.
     */
    protected boolean isReqUserStatus() {
        return false;
    }

    protected void onMsgReadStateChanged() {
    }

    /** token结果：先取浮窗信息和用户状态，再通知游戏 */
    private void onTokenResult(final YJToken token) {
        // Progress is dismissed before either branch, so it also closes on failure.
        getOwnerUI().dismissProgress();
        // On failure the game gets an empty token rather than null, so YJAPI's wrapper, which
        // calls isSuc on whatever it receives, sees false.
        if (token == null || !token.isSuc()) {
            sdkCallBack.onLoginResult(new YJToken());
            onLoginResult(false);
            return;
        }
        // When an open-id revision is active, the server's uid is replaced before the token is
        // stored or passed on.
        if (IssuerUtils.isReviseOpenId) {
            token.setUserID(IssuerUtils.reviseOpenId);
        }
        iPresenter.setToken(token);
        iConnector.getFloatWinInfo(getMainActivity(), new DefaultCallback<FloatWinInfoData>() {
            @Override
            public void onResult(String mark, FloatWinInfoData info) {
                // A failed float-window request keeps the previous info, and login still goes
                // ahead.
                if (info != null) {
                    iPresenter.setFloatWinInfo(info);
                }
                refreshUserStatus(new Runnable() {
                    @Override
                    public void run() {
                        // The game hears of success only after both follow-up requests have
                        // answered, whether or not they succeeded.
                        sdkCallBack.onLoginResult(token);
                        onLoginResult(true);
                    }
                });
            }
        });
    }

    private void refreshUserStatus(final Runnable then) {
        // then runs whatever the reply is, including a null one.
        iConnector.getUserStatus(getMainActivity(), new DefaultCallback<Integer>() {
            @Override
            public void onResult(String mark, Integer unread) {
                if (unread != null) {
                    unreadMessageCount = unread;
                }
                then.run();
            }
        });
    }

    @Override
    public void onMenuOpen() {
        if (isReqUserStatus()) {
            refreshUserStatus(new Runnable() {
                @Override
                public void run() {
                    onMsgReadStateChanged();
                }
            });
        }
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    protected void checkRealNameState() {
        iConnector.getRealNameState(getMainActivity(), new RequestCallback() {
            @Override
            public void onRequestFinished(String mark, Object object) {
                RealNameVerifiedResultBean result = (RealNameVerifiedResultBean) object;
                // Verified means a non-null result with ret 1; a null result is passed on
                // unchanged, with false.
                onRealNameStateResult(result != null && result.ret == 1, result);
            }
        });
    }

    protected void antiAddictionInterrupt(String uid, String birthday, final RequestCallback callback) {
        iConnector.antiAddiction(getMainActivity(), uid, birthday, new RequestCallback() {
            @Override
            public void onRequestFinished(String mark, Object object) {
                JsonObject json = (JsonObject) object;
                // ok requires ret to equal 1; code falls back to 0 when the reply lacks it.
                boolean ok = json != null && json.get("ret").getAsInt() == 1;
                int code = json != null && json.has("code") ? json.get("code").getAsInt() : 0;
                // Overwritten by every reply, so a reply without msg brings back the default text
                // in showTimeLimitTips.
                timeLimitMsg = json != null && json.has("msg") ? json.get("msg").getAsString() : null;
                // A null reply reaches the subclass as the text "null", via String.valueOf.
                onPostAntiAddictionInterrupt(ok, code, String.valueOf(json));
                // The subclass hook runs before the caller's own callback.
                if (callback != null) {
                    callback.onRequestFinished(mark, object);
                }
            }
        });
    }

    /** 防沉迷提示正在显示时不能登录 */
    protected boolean isShowTimeLimitTips() {
        return timeLimitDialog != null && timeLimitDialog.isShowing();
    }

    protected void showTimeLimitTips(Activity activity) {
        // Non-cancelable, so only the button closes it; the reference is kept so that
        // isShowTimeLimitTips can tell whether it is still showing.
        timeLimitDialog = new YJCustomAlertDialog.Builder()
                .setCancelable(false)
                .setTitle("防沉迷提示")
                .setInfo(timeLimitMsg != null ? timeLimitMsg : "未成年用户当前时段不可登录游戏")
                .setPositiveButton("我知道了", new YJCustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick(View v, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create(activity);
        timeLimitDialog.show();
    }

    /** 清除用户数据、token、召回状态和浮窗 */
    protected void clearAll() {
        // Clears in this order: presenter user data, recall state, then the float view when a UI
        // exists, and last the unread count through reset.
        iPresenter.clearUser();
        YJRecallState.get().clear();
        if (getOwnerUI() != null) {
            getOwnerUI().removeFloatView();
        }
        reset();
    }

    protected void logoutResultCallback() {
        if (sdkCallBack != null) {
            sdkCallBack.onLogout();
        }
    }

    protected Bundle getFloatViewExtra() {
        Bundle b = new Bundle();
        b.putSerializable("floatWinInfo", iPresenter.getFloatWinInfo());
        // Reads the YJSDK_SHOW_USERID meta-data flag, which is false when absent.
        b.putBoolean("is_show_userid", iPresenter.getMetaData().getBoolean("YJSDK_SHOW_USERID", false));
        return b;
    }

    protected Activity getMainActivity() {
        return YJState.get().getMainActivity();
    }

    protected Activity getContainerActivity(IActionContainer container) {
        // Falls back to the main activity from YJState when the container or its activity is null.
        if (container != null && container.getActivity() != null) {
            return container.getActivity();
        }
        return getMainActivity();
    }

    protected void handBaseAction(int actionCode, IActionContainer container, Bundle params) {
        // Only action code 303 is handled here; its payCount argument becomes the amount passed to
        // onPayResult.
        if (actionCode == 303 && sdkCallBack != null) {
            sdkCallBack.onPayResult(params.getString("ActionCode.Argument.order"),
                    params.getString("ActionCode.Argument.payType"),
                    params.getString("ActionCode.Argument.payCount"));
        }
    }

    /** 上报角色数据；进入游戏(3)时记录召回状态并获取召回信息 */
    public void submitExtraData(final Activity activity, final YJUserExtraData data) {
        iConnector.submitRole(activity, data, new RequestCallback() {
            @Override
            public void onRequestFinished(String mark, Object object) {
                // A null reply means the submission failed; only dataType 3 goes on to the recall
                // steps.
                if (object == null || data.getDataType() != 3) {
                    return;
                }
                YJRecallState.get().setEnterGame(true);
                // Entering the game is recorded either way, but recall info is requested only in
                // the recall version.
                if (YJRecallState.get().isRecallVersion()) {
                    iConnector.getRecallInfo(activity, data.getRoleID(), new DefaultCallback<JsonObject>() {
                        @Override
                        public void onResult(String mark, JsonObject info) {
                            if (info != null) {
                                YJRecallState state = YJRecallState.get();
                                // Copies the qualification flag, message, url, return time and
                                // activity end time from the reply into the shared recall state.
                                state.setRecallQualifications(info.get("qualifications").getAsBoolean());
                                state.setQualificationsMsg(info.get("msg").getAsString());
                                state.setRecallUrl(info.get("url").getAsString());
                                state.setReturnTime(info.get("return_time").getAsString());
                                state.setActEndTime(info.get("act_end_time").getAsString());
                            }
                        }
                    });
                }
            }
        });
    }

    /** 创建订单后打开充值页面 */
    public void pay(final Activity activity, YJPayParams params) {
        getOwnerUI().showProgress(activity, "正在创建订单...");
        iConnector.createOrder(activity, params, new DefaultCallback<JsonObject>() {
            @Override
            public void onResult(String mark, JsonObject order) {
                // Progress closes on every reply; a null order stops here, with no page opened and
                // no callback to the game.
                getOwnerUI().dismissProgress();
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(activity, YJWebReActivity.class);
                // The order reply supplies the page url, order id, amount and pay type, the last
                // one stored under EXTRA_BACKGROUND; referer is optional.
                intent.putExtra(YJWebReActivity.EXTRA_PAY_URL, order.get("pay_url").getAsString());
                intent.putExtra(YJWebReActivity.EXTRA_ORDER_ID, order.get("order_id").getAsString());
                intent.putExtra(YJWebReActivity.EXTRA_PAY_AMOUNT, order.get("amount").getAsString());
                intent.putExtra(YJWebReActivity.EXTRA_BACKGROUND, order.get("pay_type").getAsString());
                if (order.has("referer")) {
                    intent.putExtra(YJWebReActivity.EXTRA_REFERER, order.get("referer").getAsString());
                }
                activity.startActivity(intent);
            }
        });
    }

    public void reset() {
        // Clears only the unread count; presenter and recall state are cleared by clearAll.
        unreadMessageCount = 0;
    }

    /**
     * Empty lifecycle hooks that subclasses may override; YJAPI forwards the game's lifecycle
     * calls to them.
     */
    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
