/*
 * Game-side callbacks; YJAPI.init wraps them to update login state before forwarding each one.
 */
package com.selvora.game.sdk;

/** 游戏实现的SDK回调 */
public interface YJSDKCallBack {
    void onInitResult(boolean success);

    /** 登录结果，空token表示失败 */
    void onLoginResult(YJToken token);

    void onLogout();

    void onPayResult(String orderId, String payType, String amount);
}
