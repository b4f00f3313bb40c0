/*
 * Bridges a web page's JavaScript calls to the game SDK and sends ad events back to the page. Page
 * calls to the pay, login, logout, re-login, extend-data, customer-service, generic-method and ad
 * methods arrive on a WebView background thread, and each wraps its input in a Message for
 * mHandler, which makes the YJAPI or Activity call on the handler's own thread. Ad listener events
 * go through callbackAd and loadCallbackFunction, which build a JavaScript call string and run it
 * in the page. The page must register a function name for event 1 with setCallbackFunction before
 * ad events can reach it.
 */
package com.selvora.mobile.web.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.selvora.common.Log;
import com.selvora.common.StringUtils;
import com.selvora.game.sdk.YJAPI;
import com.selvora.game.sdk.YJPayParams;
import com.selvora.game.sdk.YJUserExtraData;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.game.sdk.plugin.ad.BaseRewardVideoListener;
import com.selvora.mobile.utils.Utils;
import com.selvora.mobile.web.wk.IWebView;
import com.selvora.mobile.web.wk.view.WebViewJsInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewJsInterfaceImp extends DefaultJsInterface implements WebViewJsInterface {
    /**
     * Message.what codes: the bridge methods set them and handleMessage switches on them, so each
     * code must keep the same meaning on both sides.
     */
    private static final int ACTION_PAY = 0;
    private static final int ACTION_SUBMITEXTENDDATA = 1;
    private static final int ACTION_LOGIN = 2;
    private static final int ACTION_LOGOUT = 3;
    private static final int ACTION_GAMEPLAYERINFO = 4;
    private static final int ACTION_AUTOLOGINFAIL = 5;
    private static final int ACTION_ONLINE = 7;
    private static final int ACTION_CALLMETHOD = 8;
    private static final int ACTION_SHOW_AD = 9;

    /**
     * callMethod writes these keys and the ACTION_CALLMETHOD branch reads them back, so both sides
     * must use the same spelling.
     */
    private final String KEY_PARAM_METHOD = "method";
    private final String KEY_PARAM_ARGS = "args";

    /**
     * onAdReward sets this and onAdClose reads and clears it. It is one field shared by every ad
     * shown through this object, not one per ad.
     */
    private boolean isRewardProp = false;

    private Activity activity;
    private IWebView webView;
    /**
     * Maps an event number to a JavaScript function name. callbackFunctionIds maps an event to an
     * id string that is echoed back as funId. The page fills both maps, and the ad path reads only
     * key 1.
     */
    private Map<Integer, String> callbackFunctions;
    private Map<Integer, String> callbackFunctionIds;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_PAY:
                    YJAPI.getInstance().pay(activity, (YJPayParams) msg.obj);
                    break;
                case ACTION_SUBMITEXTENDDATA:
                    YJAPI.getInstance().submitExtendData(activity, (YJUserExtraData) msg.obj);
                    break;
                case ACTION_LOGIN:
                    // Repeated login requests from the page do not reopen the login flow while a
                    // user is already logged in.
                    if (!YJAPI.getInstance().isLogged()) {
                        YJAPI.getInstance().login(activity);
                    }
                    break;
                case ACTION_LOGOUT:
                    YJAPI.getInstance().logout(activity);
                    break;
                case ACTION_AUTOLOGINFAIL:
                    // Unlike ACTION_LOGIN, this path shows the tip and starts login without
                    // checking isLogged.
                    showTips("登录失败,请重新登录");
                    YJAPI.getInstance().login(activity);
                    break;
                case ACTION_ONLINE:
                    Intent intent = new Intent(activity, YJOnlineActivity.class);
                    // obj is the Integer boxed by openCustomerService. It is turned back into an
                    // int extra, so serviceType 2 becomes "2" and then 2.
                    intent.putExtra("serviceType", StringUtils.string2Num(String.valueOf(msg.obj), 0));
                    activity.startActivity(intent);
                    break;
                case ACTION_CALLMETHOD:
                    // The text is the JSON built by callMethod. The args value is itself a JSON
                    // string and must hold array text: method "share" with argsJson ["a",1] gives
                    // a two-element Object[].
                    if (msg.obj != null) {
                        String actionStr = (String) msg.obj;
                        Map<String, Object> params = Utils.fromJson(actionStr, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (params != null && params.containsKey(KEY_PARAM_METHOD)) {
                            String method = (String) params.get(KEY_PARAM_METHOD);
                            Object[] args = null;
                            if (params.containsKey(KEY_PARAM_ARGS)) {
                                args = Utils.fromJson((String) params.get(KEY_PARAM_ARGS), new TypeToken<Object[]>() {
                                }.getType());
                            }
                            // args stays null when callMethod left out the args key.
                            YJAPI.getInstance().call(method, args);
                        }
                    }
                    break;
                case ACTION_SHOW_AD:
                    // arg1 is the SDK ad type chosen in showAd. The listener turns SDK events into
                    // callback_type numbers: 1 loaded, 2 load failed, 3 shown, 4 show failed, 6
                    // clicked and 5 closed. Type 7 is sent only at close, after a reward.
                    YJAPI.getInstance().showAd(activity, msg.arg1, (AdOptions) msg.obj, new BaseRewardVideoListener() {

                        @Override
                        public void onAdLoaded() {
                            callbackAd(1, "", 0, "");
                        }

                        @Override
                        public void onAdLoadFailed(String error) {
                            callbackAd(2, "", 0, error);
                        }

                        @Override
                        public void onAdShow(String adInfo) {
                            callbackAd(3, "", 0, "");
                        }

                        @Override
                        public void onAdShowFailed(String adInfo, String errorMsg) {
                            callbackAd(4, adInfo, 0, errorMsg);
                        }

                        @Override
                        public void onAdClicked(String adInfo) {
                            callbackAd(6, adInfo, 0, "");
                        }

                        @Override
                        public void onAdClose(String adInfo) {
                            if (isRewardProp) {
                                // The new Handler uses the Looper of the thread running onAdClose.
                                // After 1000 ms, type 7 and then 5 are sent on the UI thread, so
                                // the page sees the reward before the close.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callbackAd(7, "", 0, "");
                                                callbackAd(5, adInfo, 0, "");
                                            }
                                        });
                                    }
                                }, 1000);
                                // The flag is cleared at once rather than after the delay, so a
                                // later close without a reward takes the else branch.
                                isRewardProp = false;
                            } else {
                                callbackAd(5, adInfo, 0, "");
                            }
                        }

                        @Override
                        public void onAdReward(String info) {
                            // Only records the reward; the page hears of it at close time.
                            isRewardProp = true;
                        }
                    });

                    break;
            }
        }
    };

    public WebViewJsInterfaceImp(Activity activity, IWebView webView) {
        // The parent class gets the underlying WebView, and this class keeps the IWebView wrapper
        // for loading, going back and running scripts.
        super(activity, webView.getWebView());
        this.activity = activity;
        this.webView = webView;
        // The callback maps are created per instance, so each page bridge starts with no
        // registrations.
        callbackFunctions = new HashMap<>();
        callbackFunctionIds = new HashMap<>();
    }

    @JavascriptInterface
    public void mhpay(final String buyNum,
                      String coinNum,
                      final String extension,
                      final String price,
                      final String productId,
                      final String productName,
                      final String productDesc,
                      final String roleId,
                      final String roleLevel,
                      final String roleName,
                      final String serverId,
                      final String serverName,
                      final String vip) {
        // Second JavaScript name for pay; all thirteen arguments are passed on unchanged.
        pay(buyNum, coinNum, extension, price, productId, productName, productDesc, roleId, roleLevel, roleName, serverId, serverName, vip);
    }

    /**
     * 支付接口
     */
    @Override
    @JavascriptInterface
    public void pay(String buyNum,
                    String coinNum,
                    String extension,
                    String price,
                    String productId,
                    String productName,
                    String productDesc,
                    String roleId,
                    String roleLevel,
                    String roleName,
                    String serverId,
                    String serverName,
                    String vip) {
        try {
            final YJPayParams params = new YJPayParams();
            // buyNum and coinNum go through Integer.valueOf, which throws NumberFormatException on
            // null or non-integer text such as "1.5". The catch below then drops the payment
            // without posting a message or telling the page.
            params.setBuyNum(Integer.valueOf(buyNum));
            params.setCoinNum(Integer.valueOf(coinNum));
            params.setExtension(extension);
            params.setPrice(StringUtils.string2Num(price, 0));
            params.setProductId(productId);
            params.setProductName(productName);
            params.setProductDesc(productDesc);
            params.setRoleId(roleId);
            params.setRoleLevel(StringUtils.string2Num(roleLevel, 0));
            params.setRoleName(roleName);
            params.setServerId(serverId);
            params.setServerName(serverName);
            params.setVip(StringUtils.string2Num(vip, 0));

            Log.d("start pay--->>>>" + String.format("extension=%s,price=%s,productId=%s,productName=%s,roleId=%s,roleLevel=%s,roleName=%s,serverId=%s,serverName=%s",
                    extension, price, productId, productName, roleId, roleLevel, roleName, serverId, serverName));
            // The filled params object is handed to the handler thread, where YJAPI.pay runs.
            Message m = new Message();
            m.what = ACTION_PAY;
            m.obj = params;
            mHandler.sendMessage(m);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder that carries the four role and server fields through a Message.
     */
    class GamePlayerInfo {
        String roleId;
        String roleName;
        String serverId;
        String serverName;
    }

    @Override
    @JavascriptInterface
    public void playerInfo(String roleId,
                           String roleName,
                           String serverId,
                           String serverName){
        // Packs the fields and posts them under ACTION_GAMEPLAYERINFO. submitExtendData also calls
        // this when dataType is 3.
        GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
        gamePlayerInfo.roleId = roleId;
        gamePlayerInfo.roleName = roleName;
        gamePlayerInfo.serverId = serverId;
        gamePlayerInfo.serverName = serverName;

        Message m = new Message();
        m.what = ACTION_GAMEPLAYERINFO;
        m.obj = gamePlayerInfo;
        mHandler.sendMessage(m);
    }

    /**
     * 提交扩展数据
     */
    @JavascriptInterface
    public void mhSubmitExtendData(String dataType,
                                   String serverID,
                                   String serverName,
                                   String roleName,
                                   String roleLevel,
                                   String roleId,
                                   String moneyNum,
                                   String roleCreateTime,
                                   String guildId,
                                   String guildName,
                                   String guildLevel,
                                   String guildLeader,
                                   String power,
                                   String professionid,
                                   String profession,
                                   String gender,
                                   String professionroleid,
                                   String professionrolename,
                                   String vip,
                                   String guildroleid,
                                   String guildrolename)
    {
        // Second JavaScript name for submitExtendData; all twenty-one arguments are passed on
        // unchanged.
        submitExtendData(dataType, serverID, serverName, roleName, roleLevel, roleId, moneyNum,
                roleCreateTime, guildId, guildName, guildLevel, guildLeader, power, professionid,
                profession, gender, professionroleid, professionrolename, vip, guildroleid, guildrolename);
    }

    @Override
    @JavascriptInterface
    public void submitExtendData(String dataType,
                                 String serverID,
                                 String serverName,
                                 String roleName,
                                 String roleLevel,
                                 String roleId,
                                 String moneyNum,
                                 String roleCreateTime,
                                 String guildId,
                                 String guildName,
                                 String guildLevel,
                                 String guildLeader,
                                 String power,
                                 String professionid,
                                 String profession,
                                 String gender,
                                 String professionroleid,
                                 String professionrolename,
                                 String vip,
                                 String guildroleid,
                                 String guildrolename) {
        final YJUserExtraData extraData = new YJUserExtraData();
        try {

            // The current extras are updated before dataType is parsed, so these values stay even
            // if parsing below fails. The step is skipped when getCurrentExtras returns null.
            if (getCurrentExtras() != null) {
                getCurrentExtras().putString("role_id", roleId);
                getCurrentExtras().putString("role_name", roleName);
                getCurrentExtras().putString("server_id", serverID);
            }

            // Integer.valueOf throws on a null or non-numeric dataType. The catch Exception at the
            // end swallows the error, and no message is posted.
            extraData.setDataType(Integer.valueOf(dataType));
            extraData.setServerID(serverID);
            extraData.setServerName(serverName);
            extraData.setRoleName(roleName);
            extraData.setRoleLevel(StringUtils.string2Num(roleLevel, 0));
            extraData.setRoleID(roleId);
            extraData.setMoneyNum(moneyNum);
            extraData.setRoleCreateTime(StringUtils.string2Num(roleCreateTime,0));
            extraData.setGuildId(guildId);
            extraData.setGuildName(guildName);
            extraData.setGuildLevel(guildLevel);
            extraData.setGuildLeader(guildLeader);
            extraData.setPower(StringUtils.string2Num(power, 0));
            extraData.setProfessionid(StringUtils.string2Num(professionid, 0));
            extraData.setProfession(profession);
            extraData.setGender(gender);
            extraData.setProfessionroleid(StringUtils.string2Num(professionroleid, 0));
            extraData.setProfessionrolename(professionrolename);
            extraData.setVip(StringUtils.string2Num(vip, 0));
            extraData.setGuildroleid(StringUtils.string2Num(guildroleid, 0));
            extraData.setGuildrolename(guildrolename);

            Message m = new Message();
            m.what = ACTION_SUBMITEXTENDDATA;
            m.obj = extraData;
            mHandler.sendMessage(m);

            // For dataType 3, the player-info message is queued after the extend-data message, so
            // the handler receives the two in that order.
            if (extraData.getDataType() == 3) {
                playerInfo(roleId,roleName,serverID,serverName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     */
    @Override
    @JavascriptInterface
    public void login() {
        Message m = new Message();
        m.what = ACTION_LOGIN;
        mHandler.sendMessage(m);
    }

    /**
     * 登出接口
     */
    @Override
    @JavascriptInterface
    public void logout() {
        Message m = new Message();
        m.what = ACTION_LOGOUT;
        mHandler.sendMessage(m);
    }


    /**
     * 自动登录失败，提示后重新登录
     */
    @Override
    @JavascriptInterface
    public void reLogin() {
        Message m = new Message();
        m.what = ACTION_AUTOLOGINFAIL;
        mHandler.sendMessage(m);
    }

    /**
     * 显示客服
     */
    @Override
    @JavascriptInterface
    public void openCustomerService(int serviceType) {
        Message m = new Message();
        m.what = ACTION_ONLINE;
        m.obj = serviceType;
        mHandler.sendMessage(m);
    }

    /**
     * 加载一个url
     */
    @Override
    @JavascriptInterface
    public void loadUrl(String url) {
        Log.w("load url:" + url);
        // Goes through the inherited open(), while load() below goes through IWebView.load.
        open(url);
    }

    @Override
    @JavascriptInterface
    public void callMethod(String method, String argsJson) {
        // Method and args travel to the handler as one JSON string. A null or empty argsJson is
        // left out, so the SDK call gets null args.
        Message m = new Message();
        m.what = ACTION_CALLMETHOD;
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_PARAM_METHOD, method);
        if (!TextUtils.isEmpty(argsJson)) {
            params.put(KEY_PARAM_ARGS, argsJson);
        }
        m.obj = Utils.toJson(params);
        mHandler.sendMessage(m);
    }

    private static final int AD_REWARD_VIDEO = 1;
    private static final int AD_INTERSTITIAL = 2;
    private static final int AD_BANNER = 3;
    private static final int AD_SPLASH = 4;
    private static final int AD_NATIVE = 5;
    private static final int AD_FULL_VIDEO = 6;

    @Override
    @JavascriptInterface
    public void showAd(int adType, String placementId, int adPlatform) {
        Log.i("showAd:adType:" + adType + ",placementId:" + placementId + ",adPlatform:" + adPlatform);
        Message m = new Message();
        m.what = ACTION_SHOW_AD;
        // page ad types start at 1, SDK ad types start at 0
        int newAdType = 0;
        switch (adType) {
            case AD_REWARD_VIDEO:
                newAdType = 0;
                break;
            case AD_INTERSTITIAL:
                newAdType = 1;
                break;
            case AD_BANNER:
                newAdType = 2;
                break;
            case AD_SPLASH:
                newAdType = 3;
                break;
            case AD_NATIVE:
                newAdType = 4;
                break;
            case AD_FULL_VIDEO:
                newAdType = 5;
                break;
        }
        m.arg1 = newAdType;
        // The platform is also carried inside options. handleMessage reads only arg1 and obj.
        m.arg2 = adPlatform;
        AdOptions options = new AdOptions.Builder()
                .setPlacementId(placementId)
                .setAdPlatform(adPlatform)
                .build();
        m.obj = options;
        mHandler.sendMessage(m);
    }

    private final static int CALLBACK_EVENT_AD_LOADED = 1100;
    private final static int CALLBACK_EVENT_AD_LOADED_FAILED = 1101;
    private final static int CALLBACK_EVENT_AD_SHOW = 1102;
    private final static int CALLBACK_EVENT_AD_SHOW_FAILED = 1103;
    private final static int CALLBACK_EVENT_AD_CLICK = 1104;
    private final static int CALLBACK_EVENT_AD_REWARDED = 1105;
    private final static int CALLBACK_EVENT_AD_CLOSE = 1106;

    @Override
    @JavascriptInterface
    public void setCallbackFunction(int event, String fun) {
        // An empty name is ignored, so a registration cannot be cleared this way. A later call for
        // the same event replaces the earlier name.
        if (!TextUtils.isEmpty(fun)) {
            Log.d("setCallbackFunction: event=" + event + ", name=" + fun);
            callbackFunctions.put(event, fun);
        }
    }
    @Override
    @JavascriptInterface
    public void setCallbackFunctionId(int event, String funId){
        // Same rule as setCallbackFunction: an empty id is ignored and a repeat replaces.
        if (!TextUtils.isEmpty(funId)) {
            Log.d("setCallbackFunctionId: event=" + event + ", funId=" + funId);
            callbackFunctionIds.put(event, funId);
        }
    }
    private void callbackAd(int callbackType, String adInfo, int errorCode, String errorMsg) {
        Log.i("callbackAd:" + callbackType + ",adInfo:" + adInfo + ",errorCode:" + errorCode + ",errorMsg:" + errorMsg);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The id and the function both come from event 1, whatever the callback type. A load
            // failure sends, for example,
            // {"funId":"7","callback_type":2,"ad_info":"","error_code":0,"error_msg":"timeout"}.
            String funId = callbackFunctionIds.get(1);
            jsonObject.put("funId", funId);
            jsonObject.put("callback_type", callbackType);
            jsonObject.put("ad_info", adInfo);
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_msg", errorMsg);

            loadCallbackFunction(1, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadCallbackFunction(int event, String... args) {
        // Nothing runs when no function is registered for the event, so ad events before
        // registration are lost.
        if (callbackFunctions != null && callbackFunctions.containsKey(event)) {
            String fun = callbackFunctions.get(event);
            if (!TextUtils.isEmpty(fun)) {
                StringBuilder sb = new StringBuilder();
                if (args != null && args.length > 0) {
                    int index = 0;
                    for (String arg : args) {
                        // escape so the argument stays inside the single-quoted JS string
                        sb.append(String.format("'%s'", arg == null ? null : arg.replace("\\", "\\\\").replace("'", "\\'")));
                        if (index != args.length - 1) {
                            sb.append(",");
                        }
                        ++index;
                    }
                }
                // The result looks like onAd('{"funId":...}'), or onAd() when no arguments are
                // given.
                loadJs(String.format("%s(%s)", fun, sb.length() == 0 ? "" : sb.toString()));
            }
        }
    }

    @Override
    @JavascriptInterface
    public void load(String uri) {
        webView.load(uri);
    }

    @Override
    @JavascriptInterface
    public void back() {
        // Back navigation is delegated to the IWebView wrapper.
        webView.tryGoBack();
    }

    @Override
    @JavascriptInterface
    public void loadJs(String name) {
        // Used by loadCallbackFunction to deliver every ad callback to the page.
        webView.runJS(name);
    }

    @Override
    protected Bundle getCurrentExtras() {
        // Can return null, which submitExtendData checks before writing role values.
        return webView.getExtras();
    }
}
