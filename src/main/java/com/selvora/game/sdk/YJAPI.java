/*
 * Singleton facade the game calls. Most methods forward to a BaseSDK that is located by reflection
 * on first use. init wraps the game's callback so that YJState's login flag follows login and
 * logout results. init also resets YJState and builds YJSDKParams, which refills YJState from
 * config; showAd reads that config. The facade also keeps a name-to-MethodPasser registry for
 * call, and loads ad plugins by the class name given in config.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.selvora.common.Log;
import com.selvora.game.sdk.base.BaseSDK;
import com.selvora.game.sdk.base.ISDKExtension;
import com.selvora.game.sdk.plugin.ad.AdOptions;
import com.selvora.game.sdk.plugin.ad.BaseRewardVideoListener;
import com.selvora.game.sdk.plugin.ad.IAdPlugin;
import com.selvora.game.sdk.utils.MethodPasser;
import com.selvora.mobile.utils.PermissionHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** 游戏调用的SDK入口 */
public class YJAPI {
    private static YJAPI instance;
    private BaseSDK sdk;
    private YJSDKParams params;
    private final Map<String, MethodPasser> methods = new HashMap<>();

    public static YJAPI getInstance() {
        if (instance == null) {
            instance = new YJAPI();
        }
        return instance;
    }

    /**
     * Loads the concrete SDK by class name and caches it. While the class or its getInstance
     * cannot be found, every forwarding call throws IllegalStateException with the cause attached.
     */
    private BaseSDK sdk() {
        if (sdk == null) {
            try {
                Method m = Class.forName("com.selvora.sdk.YJSDK").getDeclaredMethod("getInstance");
                // Allows a non-public getInstance to be invoked.
                m.setAccessible(true);
                sdk = (BaseSDK) m.invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("YJSDK not found", e);
            }
        }
        return sdk;
    }

    public void init(Activity activity, final YJSDKCallBack callBack) {
        // The reset comes before YJSDKParams because its constructor writes config values into
        // YJState; in the other order those values would be wiped.
        YJState.get().reset();
        params = new YJSDKParams(activity);
        sdk().init(activity, params, new YJSDKCallBack() {
            @Override
            public void onInitResult(boolean success) {
                callBack.onInitResult(success);
            }

            @Override
            public void onLoginResult(YJToken token) {
                if (token.isSuc()) {
                    YJState.get().isLogged = true;
                } else {
                    YJState.get().reset();
                }
                callBack.onLoginResult(token);
            }

            @Override
            public void onLogout() {
                YJState.get().reset();
                callBack.onLogout();
            }

            @Override
            public void onPayResult(String orderId, String payType, String amount) {
                callBack.onPayResult(orderId, payType, amount);
            }
        });
    }

    public void setSDKExtension(ISDKExtension extension) {
        sdk().setSDKExtension(extension);
    }

    public void onCreate(Activity activity) {
        sdk().onCreate(activity);
    }

    public void onResume(Activity activity) {
        sdk().onResume(activity);
        // Permission handling is resumed too, after the SDK's own onResume.
        PermissionHelper.getInstance(activity).onResume(activity);
    }

    public void onPause(Activity activity) {
        sdk().onPause(activity);
    }

    public void login(Activity activity) {
        sdk().login(activity);
    }

    public void logout(Activity activity) {
        sdk().logout(activity);
    }

    /** 注销当前账号并打开带本地账号的登录框 */
    public void switchUser(Activity activity) {
        sdk().doSwitchUser(activity);
    }

    public boolean isLogged() {
        return YJState.get().isLogged;
    }

    public void pay(Activity activity, YJPayParams payParams) {
        sdk().pay(activity, payParams);
    }

    public void submitExtendData(Activity activity, YJUserExtraData data) {
        // The data is kept in YJState only while logged in, but it is sent to the SDK either way.
        if (isLogged()) {
            YJState.get().userExtraData = data;
        }
        sdk().submitExtraData(activity, data);
    }

    /** 注册可由网页 callMethod 调用的方法 */
    public void registerMethod(String name, MethodPasser passer) {
        // A later registration under the same name replaces the earlier one.
        methods.put(name, passer);
    }

    public void call(String method, Object[] args) {
        MethodPasser passer = methods.get(method);
        if (passer == null) {
            Log.w("no method registered: " + method);
            return;
        }
        // Null args become an empty array, so a passer always receives a non-null array.
        passer.onPass(args == null ? new Object[0] : args);
    }

    /** 交给配置 adPlugin 指定的广告插件 */
    public void showAd(Activity activity, int adType, AdOptions options, BaseRewardVideoListener listener) {
        // Before init, params is null, which counts as no plugin configured.
        String pluginClass = params == null ? "" : params.get("adPlugin");
        if (TextUtils.isEmpty(pluginClass)) {
            listener.onAdLoadFailed("no ad plugin configured");
            return;
        }
        try {
            // A fresh plugin is built on every call through its no-argument constructor. A missing
            // class, a class that isn't an IAdPlugin, or an exception thrown by showAd itself all
            // reach the listener as onAdLoadFailed.
            IAdPlugin plugin = (IAdPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            plugin.showAd(activity, adType, options, listener);
        } catch (Exception e) {
            listener.onAdLoadFailed("ad plugin " + pluginClass + " failed: " + e);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
