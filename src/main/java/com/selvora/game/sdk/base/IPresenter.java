/*
 * Holds the session state shared by screens and server calls: the chosen account, the login
 * result, the token, and cached game and float-window data. It also gives app-level values such as
 * channel, game and device ids. In YJPresenter these come from manifest meta-data. A login fills
 * it through setAccount, setUserInfo and setToken, and clearUser empties it again. In YJPresenter,
 * isLogged follows the token and not the user info.
 */
package com.selvora.game.sdk.base;

import android.os.Bundle;

import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;

/** 会话与数据：账号、用户、token、游戏信息和清单配置 */
public interface IPresenter {
    AccountInfo getAccount();

    void setAccount(String name, String password);

    ILoginCredentials getLoginCredentials();

    void dispatchEvent(int code, Bundle data);

    int getChannelId();

    int getGameId();

    Bundle getMetaData();

    String getDeviceId();

    String getAgentId();

    String getSiteId();

    LoginResultBean getUserInfo();

    void setUserInfo(LoginResultBean userInfo);

    boolean userRealNameVerified();

    FloatWinInfoData getFloatWinInfo();

    void setFloatWinInfo(FloatWinInfoData info);

    GameInfoData getGameData();

    void setGameData(GameInfoData data);

    YJToken getToken();

    void setToken(YJToken token);

    String getSessionId();

    boolean isLogged();

    /** 是否隐藏浮窗，hide为true时询问游戏是否不显示浮窗 */
    boolean hideWindow(boolean hide);

    /** 清除用户数据和token */
    void clearUser();
}
