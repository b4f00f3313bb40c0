/*
 * Keeps one login session in memory and reads app settings lazily from the manifest meta-data.
 * Account, userInfo and token are set separately during login and reset together by clearUser. The
 * identity getters (uname, uid, session id, and the bind and verify flags) all derive from
 * userInfo, and they return null or false while userInfo is absent. Saved accounts live in
 * YJSharePreferences and are fetched from there on every call, not cached here.
 */
package com.selvora.game.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvora.game.sdk.YJConstants;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.utils.YJSharePreferences;

import java.util.List;

/** 会话数据：当前账号、用户、token、游戏与浮窗信息，本地账号保存在YJSharePreferences */
public class YJPresenter implements IPresenter, ILoginCredentials {
    /** 事件广播的action后缀，如注册事件10001 */
    public static final String EVENT_ACTION = ".YJSDK_EVENT";

    private AccountInfo account;
    private LoginResultBean userInfo;
    /**
     * Starts as an empty token, so isLogged can ask it without a null check; clearUser restores
     * this same state.
     */
    private YJToken token = new YJToken();
    private GameInfoData gameData;
    /**
     * Non-null from the start and after clearUser, so callers can read it before the server info
     * arrives; setFloatWinInfo can still replace it with null.
     */
    private FloatWinInfoData floatWinInfo = new FloatWinInfoData();
    /**
     * Cached manifest meta-data, filled on the first getMetaData call.
     */
    private Bundle metaData;

    /**
     * When auto-login is on, this preselects the last entry of the stored account list; otherwise
     * account stays null until setAccount is called. YJState must already hold the application
     * context.
     */
    YJPresenter() {
        if (YJSharePreferences.isAutoLogin(context())) {
            account = getLastAccount();
        }
    }

    private Context context() {
        return YJState.get().getApplicationContext();
    }

    @Override
    public AccountInfo getAccount() {
        return account;
    }

    @Override
    public void setAccount(String name, String password) {
        account = new AccountInfo(name, password);
        // Also persists the pair through YJSharePreferences, so it shows up in
        // getLocalAccountList.
        YJSharePreferences.addLocalAccount(context(), account);
    }

    @Override
    public ILoginCredentials getLoginCredentials() {
        return this;
    }

    @Override
    public void dispatchEvent(int code, Bundle data) {
        // The action is the package name plus EVENT_ACTION, and setPackage limits delivery to
        // receivers in this same app. The code goes in the "event" extra, and the entries of data
        // are copied alongside it.
        Intent intent = new Intent(context().getPackageName() + EVENT_ACTION);
        intent.setPackage(context().getPackageName());
        intent.putExtra("event", code);
        intent.putExtras(data);
        context().sendBroadcast(intent);
    }

    @Override
    public int getChannelId() {
        // Falls back to CHANNEL_ID_DEFAULT when the key is absent.
        return getMetaData().getInt(YJConstants.METADATA_NAME_CHANNELID, YJConstants.CHANNEL_ID_DEFAULT);
    }

    @Override
    public int getGameId() {
        // No default is given, so a missing game id reads as 0.
        return getMetaData().getInt(YJConstants.METADATA_NAME_GAME_ID);
    }

    @Override
    public Bundle getMetaData() {
        // Looked up once. If the package lookup fails, or the app declares no meta-data, an empty
        // Bundle is cached instead. Callers therefore never get null, and the lookup is not
        // retried.
        if (metaData == null) {
            try {
                metaData = context().getPackageManager().getApplicationInfo(context().getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }

    @Override
    public String getDeviceId() {
        return YJSharePreferences.getDeviceId(context());
    }

    @Override
    public String getAgentId() {
        // Using get with String.valueOf accepts both numeric and text meta-data values; an absent
        // key gives the text "null", not a null reference.
        return String.valueOf(getMetaData().get("YJSDK_AGENT_ID"));
    }

    @Override
    public String getSiteId() {
        return String.valueOf(getMetaData().get("YJSDK_SITE_ID"));
    }

    @Override
    public LoginResultBean getUserInfo() {
        return userInfo;
    }

    @Override
    public void setUserInfo(LoginResultBean userInfo) {
        this.userInfo = userInfo;
        // Each call also increments the counter kept by addShowMyAccountRedPCount, including
        // repeat calls for the same user.
        YJSharePreferences.addShowMyAccountRedPCount(context());
    }

    @Override
    public boolean userRealNameVerified() {
        return userInfo != null && userInfo.isVerified();
    }

    @Override
    public FloatWinInfoData getFloatWinInfo() {
        return floatWinInfo;
    }

    @Override
    public void setFloatWinInfo(FloatWinInfoData info) {
        floatWinInfo = info;
    }

    @Override
    public GameInfoData getGameData() {
        return gameData;
    }

    @Override
    public void setGameData(GameInfoData data) {
        gameData = data;
    }

    @Override
    public YJToken getToken() {
        return token;
    }

    @Override
    public void setToken(YJToken token) {
        this.token = token;
    }

    @Override
    public String getSessionId() {
        return userInfo == null ? null : userInfo.getSessionid();
    }

    @Override
    public boolean isLogged() {
        // Login state comes only from the token's success flag, so a user info without a
        // successful token still counts as logged out.
        return token.isSuc();
    }

    @Override
    public boolean hideWindow(boolean hide) {
        // True only when the caller asks to hide and the manifest sets YJSDK_HIDE_FLOAT_WINDOW to
        // true; for example, hideWindow(true) with no such key gives false.
        return hide && getMetaData().getBoolean("YJSDK_HIDE_FLOAT_WINDOW", false);
    }

    @Override
    public void clearUser() {
        // gameData and the saved local accounts are left as they are.
        account = null;
        userInfo = null;
        token = new YJToken();
        floatWinInfo = new FloatWinInfoData();
    }

    @Override
    public String getUname() {
        return userInfo == null ? null : userInfo.getUname();
    }

    @Override
    public String getUid() {
        return userInfo == null ? null : userInfo.getUid();
    }

    @Override
    public boolean isBindPhone() {
        // Only the server value 1 counts as bound; 0 or any other number is treated as unbound.
        return userInfo != null && userInfo.getBindPhone() == 1;
    }

    @Override
    public boolean isRealNameVerified() {
        return userRealNameVerified();
    }

    @Override
    public boolean isHaveLocalAccount() {
        return !getLocalAccountList().isEmpty();
    }

    @Override
    public AccountInfo getLastAccount() {
        // Picks the element at index size - 1 of the stored list; the list is fetched from
        // preferences twice here.
        return Utils.getElementByList(getLocalAccountList(), getLocalAccountList().size() - 1);
    }

    @Override
    public List<AccountInfo> getLocalAccountList() {
        return YJSharePreferences.getLocalAccounts(context());
    }
}
