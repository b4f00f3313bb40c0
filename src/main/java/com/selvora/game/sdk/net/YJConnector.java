/*
 * Implements every server call as a form-encoded HTTP POST to the SDK domain's /sdk/ path. Each
 * public method builds its parameters with params, which adds the game, channel and device ids to
 * every request, plus the session id when one exists. It then hands post a result type, an
 * optional field key and a passFailure flag. post runs the request on a shared background thread,
 * parses the JSON reply and checks ret. It then switches to the main thread to toast any error
 * message and call the callback, with the path as mark. The token request reports to the
 * tokenCallback given at construction instead.
 */
package com.selvora.game.sdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selvora.common.Log;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJState;
import com.selvora.game.sdk.YJToken;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.base.IConnector;
import com.selvora.game.sdk.base.IPresenter;
import com.selvora.game.sdk.net.model.AccountInfo;
import com.selvora.game.sdk.net.model.FastRegResultBean;
import com.selvora.game.sdk.net.model.FloatWinInfoData;
import com.selvora.game.sdk.net.model.GameInfoData;
import com.selvora.game.sdk.net.model.LoginResultBean;
import com.selvora.game.sdk.net.model.RealNameVerifiedResultBean;
import com.selvora.mobile.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 通过HTTP POST访问 YJState.getDomain() 的SDK服务器，结果用Gson解析后在主线程回调 */
public class YJConnector implements IConnector {
    /**
     * Gson instances are thread-safe, so one static parser serves every request.
     */
    private static final Gson GSON = new Gson();
    /**
     * A static single thread: requests from all connector instances run one at a time in
     * submission order, and their callbacks reach the main thread in that same order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks and toasts run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IPresenter presenter;
    /**
     * Receives the account/token result from requestToken, which has no per-call callback.
     */
    private final RequestCallback tokenCallback;

    public YJConnector(IPresenter presenter, RequestCallback tokenCallback) {
        this.presenter = presenter;
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void getGameInfo(Activity activity, RequestCallback callback) {
        // With a type and no key, the whole response object is mapped onto GameInfoData.
        post(activity, "game/info", params(), GameInfoData.class, null, false, callback);
    }

    @Override
    public void getHistoryAccount(Activity activity, RequestCallback callback) {
        // Only the data field is parsed, as a List<AccountInfo>; the anonymous TypeToken subclass
        // keeps the generic type that a plain class literal would lose.
        post(activity, "account/history", params(), new TypeToken<List<AccountInfo>>() {
        }.getType(), "data", false, callback);
    }

    @Override
    public void getRandomAccount(Activity activity, RequestCallback callback) {
        post(activity, "account/guest", params(), FastRegResultBean.class, null, false, callback);
    }

    @Override
    public void register(Activity activity, String account, String pwd, RequestCallback callback) {
        post(activity, "account/register", params("uname", account, "pwd", pwd), FastRegResultBean.class,
                null, false, callback);
    }

    @Override
    public void login(Activity activity, String account, String pwd, RequestCallback callback) {
        // passFailure is true, so a failed login is not toasted here; the callback gets the
        // LoginResultBean, whose ret and msg tell it what happened.
        post(activity, "account/login", params("uname", account, "pwd", pwd), LoginResultBean.class,
                null, true, callback);
    }

    @Override
    public void requestToken(String loginParamsJson, String extension) {
        // Uses the main activity for any error toast, and reports to tokenCallback instead of a
        // per-call callback.
        post(YJState.get().getMainActivity(), "account/token", params("data", loginParamsJson, "extension", extension),
                YJToken.class, null, false, tokenCallback);
    }

    @Override
    public void logout(Activity activity, RequestCallback callback) {
        // With type null, the callback receives the raw JsonObject on success; the later calls
        // without a type work the same way.
        post(activity, "account/logout", params(), null, null, false, callback);
    }

    @Override
    public void getUserStatus(Activity activity, RequestCallback callback) {
        // Only the unread field is read, as an Integer; for example, {"ret":1,"unread":3} yields
        // 3.
        post(activity, "user/status", params(), Integer.class, "unread", false, callback);
    }

    @Override
    public void getFloatWinInfo(Activity activity, RequestCallback callback) {
        post(activity, "float/info", params(), FloatWinInfoData.class, null, false, callback);
    }

    @Override
    public void getRealNameState(Activity activity, RequestCallback callback) {
        // passFailure again: the bean is returned whatever ret is, and RealNameVerifiedResultBean
        // carries ret for the caller to check.
        post(activity, "realname/state", params(), RealNameVerifiedResultBean.class, null, true, callback);
    }

    @Override
    public void verifyRealName(Activity activity, String name, String idCard, RequestCallback callback) {
        post(activity, "realname/verify", params("real_name", name, "id_card", idCard), null, null, false, callback);
    }

    @Override
    public void antiAddiction(Activity activity, String uid, String birthday, RequestCallback callback) {
        // The raw JsonObject is returned even when ret is not 1, and no toast is shown.
        post(activity, "anti/addiction", params("uid", uid, "birthday", birthday), null, null, true, callback);
    }

    @Override
    public void getBindCode(Activity activity, String phone, RequestCallback callback) {
        post(activity, "bind/code", params("phone", phone), null, null, false, callback);
    }

    @Override
    public void bindPhone(Activity activity, String phone, String code, RequestCallback callback) {
        post(activity, "bind/phone", params("phone", phone, "code", code), null, null, false, callback);
    }

    @Override
    public void changePassword(Activity activity, String oldPwd, String newPwd, RequestCallback callback) {
        post(activity, "account/password", params("old_pwd", oldPwd, "new_pwd", newPwd), null, null, false, callback);
    }

    @Override
    public void submitRole(Activity activity, YJUserExtraData data, RequestCallback callback) {
        // The role data is sent as one JSON string in the data field.
        post(activity, "role/submit", params("data", Utils.toJson(data)), null, null, false, callback);
    }

    @Override
    public void getRecallInfo(Activity activity, String roleId, RequestCallback callback) {
        post(activity, "recall/info", params("role_id", roleId), null, null, false, callback);
    }

    @Override
    public void createOrder(Activity activity, YJPayParams payParams, RequestCallback callback) {
        post(activity, "order/create", params("data", Utils.toJson(payParams)), null, null, false, callback);
    }

    @Override
    public void getCustomerServiceContact(Activity activity, String uname, String roleId, String roleName,
                                          String serverId, RequestCallback callback) {
        post(activity, "customer/contact", params("uname", uname, "role_id", roleId, "role_name", roleName,
                "server_id", serverId), null, null, false, callback);
    }

    @Override
    public void nppaSubmitAction(int action, String uname, String sessionId, RequestCallback callback) {
        Map<String, String> p = params("action", String.valueOf(action), "uname", uname);
        // Put after params, so this explicit value replaces any session id taken from the
        // presenter, or adds the key if there was none; a null here is sent as an empty value.
        p.put("sessionid", sessionId);
        post(YJState.get().getMainActivity(), "nppa/report", p, null, null, false, callback);
    }

    /**
     * Builds the request body map: common fields first, then the caller's name/value pairs in
     * order. LinkedHashMap keeps that order in the encoded body, and a pair that reuses a common
     * key overwrites its value. pairs must alternate name and value; with an odd count the last
     * name is dropped, so 3 items give one pair.
     */
    private Map<String, String> params(String... pairs) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("game_id", String.valueOf(presenter.getGameId()));
        p.put("channel_id", String.valueOf(presenter.getChannelId()));
        p.put("device_id", presenter.getDeviceId());
        // Omitted before login or after clearUser, when the presenter has no session id.
        if (!TextUtils.isEmpty(presenter.getSessionId())) {
            p.put("sessionid", presenter.getSessionId());
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /**
     * 请求 path；type为空时回调JsonObject，key不为空时只解析该字段。
     * ret不为1时提示服务器的msg并回调null，passFailure为true时不提示并照常解析。
     */
    private void post(final Activity activity, final String path, final Map<String, String> params,
                      final Type type, final String key, final boolean passFailure, final RequestCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                String msg = null;
                try {
                    // Network errors, unparsable text or a non-object reply all throw into the
                    // catch below, so every failure still reaches the callback.
                    JsonObject json = JsonParser.parseString(request(path, params)).getAsJsonObject();
                    Log.d("response " + path + ": " + json);
                    // Success needs ret to be present and equal to 1; a missing ret counts as
                    // failure. For example, {"ret":0,"msg":"x"} shows x and gives null unless
                    // passFailure is set.
                    boolean ok = json.has("ret") && json.get("ret").getAsInt() == 1;
                    if (ok || passFailure) {
                        // With type null the whole JsonObject is returned. Otherwise Gson maps
                        // either the whole reply or only json.get(key) onto type; a missing key
                        // makes json.get return null, and so the result is null.
                        result = type == null ? json : GSON.fromJson(key == null ? json : json.get(key), type);
                    } else {
                        // On failure the result stays null; if the reply has no msg, nothing is
                        // toasted.
                        msg = json.has("msg") ? json.get("msg").getAsString() : null;
                    }
                } catch (Exception e) {
                    Log.e("request " + path + " failed: " + e);
                    // Any exception, such as a timeout, an HTTP error status or malformed JSON,
                    // yields this generic message and a null result, even when passFailure is set.
                    msg = "网络异常，请稍后再试";
                }
                // result and msg are reassigned above, so final copies are needed to capture them
                // in the inner Runnable.
                final Object finalResult = result;
                final String finalMsg = msg;
                // Delivery happens on the main thread: the toast first, then the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalMsg != null) {
                            ToastUtils.toastShow(activity, finalMsg);
                        }
                        if (callback != null) {
                            // The mark passed on is the path, for example "account/login", so one
                            // callback can tell requests apart.
                            callback.onRequestFinished(path, finalResult);
                        }
                    }
                });
            }
        });
    }

    private String request(String path, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Only values are URL-encoded in UTF-8; keys are appended as they are. A null value
            // becomes empty, so a null uname and pwd a&b give uname=&pwd=a%26b.
            body.append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        // The full address is the configured domain, followed by /sdk/ and the path.
        HttpURLConnection conn = (HttpURLConnection) new URL(YJState.get().getDomain() + "/sdk/" + path).openConnection();
        // 10 seconds each for connecting and for reading; going over either throws, which ends in
        // the generic network message.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws for HTTP error statuses, so only successful replies are read.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        conn.disconnect();
        return buf.toString("UTF-8");
    }
}
