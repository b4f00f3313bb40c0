/*
 * Declares the SDK's server calls for accounts, sessions, real-name checks, phone binding, roles,
 * orders and reporting, each answered through a callback. In YJConnector every method posts to one
 * server path. The callback gets that path as the mark, plus a parsed result or null after a
 * failure. requestToken has no callback of its own. nppaSubmitAction takes no Activity, so the
 * implementation uses the main activity for any message.
 */
package com.selvora.game.sdk.base;

import android.app.Activity;

import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.net.RequestCallback;

/** SDK服务器接口，回调在主线程 */
public interface IConnector {
    void getGameInfo(Activity activity, RequestCallback callback);

    /**
     * In YJConnector the result is the List<AccountInfo> parsed from the response's data field.
     */
    void getHistoryAccount(Activity activity, RequestCallback callback);

    void getRandomAccount(Activity activity, RequestCallback callback);

    void register(Activity activity, String account, String pwd, RequestCallback callback);

    void login(Activity activity, String account, String pwd, RequestCallback callback);

    /** 结果交给构造时传入的token回调 */
    void requestToken(String loginParamsJson, String extension);

    void logout(Activity activity, RequestCallback callback);

    /**
     * In YJConnector the result is the Integer held in the response's unread field.
     */
    void getUserStatus(Activity activity, RequestCallback callback);

    void getFloatWinInfo(Activity activity, RequestCallback callback);

    void getRealNameState(Activity activity, RequestCallback callback);

    void verifyRealName(Activity activity, String name, String idCard, RequestCallback callback);

    void antiAddiction(Activity activity, String uid, String birthday, RequestCallback callback);

    void getBindCode(Activity activity, String phone, RequestCallback callback);

    void bindPhone(Activity activity, String phone, String code, RequestCallback callback);

    void changePassword(Activity activity, String oldPwd, String newPwd, RequestCallback callback);

    void submitRole(Activity activity, YJUserExtraData data, RequestCallback callback);

    void getRecallInfo(Activity activity, String roleId, RequestCallback callback);

    void createOrder(Activity activity, YJPayParams params, RequestCallback callback);

    void getCustomerServiceContact(Activity activity, String uname, String roleId, String roleName,
                                   String serverId, RequestCallback callback);

    /**
     * sessionId is sent as given and takes the place of the presenter's own session id in the
     * request.
     */
    void nppaSubmitAction(int action, String uname, String sessionId, RequestCallback callback);
}
