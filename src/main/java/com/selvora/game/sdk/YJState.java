/*
 * Holds process-wide SDK state in one lazily created instance: server domains, the sdk key, theme
 * and plugin names, screen orientation, the application context and main activity, plus
 * per-session login flags. Fields without modifiers are package-private, so classes in this
 * package write them directly while outside code mostly reads through the getters. The two
 * permission checks read boolean meta-data through the main activity's package manager, so they
 * only give a real answer once mainActivity is set.
 */
package com.selvora.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

/** SDK的一些全局状态信息 */
public final class YJState {

    /**
     * Created on the first call to get() and never replaced afterwards.
     */
    private static YJState instance = null;

    String domain;
    String domains;
    String msdkDomain;
    String payDomain;
    String h5Domain;
    String sdkKey;
    String callbackDomain;
    String themeName;
    String pluginName;
    String customVersion;
    /**
     * Stays portrait until code in this package writes another value.
     */
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    Context appContext = null;
    /**
     * 应用的主Activity
     */
    Activity mainActivity = null;

    /** 是否是第一次打开客服 */
    public boolean isUserFirstOpenCustomer = true;
    /** 是否第一次显示了浮动图标 */
    public boolean isLoggedFristOpenHome = true;
    YJUserExtraData userExtraData = null;
    /** 玩家是否已登录 **/
    boolean isLogged = false;
    boolean phoneBindFlag = false;

    private YJState() {
    }

    /**
     * Clears only the session fields; domains, sdkKey, context, main activity and phoneBindFlag
     * keep their values across a reset.
     */
    void reset() {
        isUserFirstOpenCustomer = true;
        userExtraData = null;
        isLogged = false;
        isLoggedFristOpenHome = true;
    }

    public static YJState get() {
        // Locking on the class for every call makes sure two threads cannot both see null and
        // create two instances.
        synchronized (YJState.class) {
            if (instance == null)
                instance = new YJState();
            return instance;
        }
    }

    public Context getApplicationContext() {
        return appContext;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getDomain() {
        return domain;
    }

    public String getDomains() {
        return domains;
    }

    public String getMsdkDomain() {
        return msdkDomain;
    }
    public String getPayDomain() {
        return payDomain;
    }
    public String getH5Domain() {
        return h5Domain;
    }

    public String getCallbackDomain() {
        return callbackDomain;
    }

    public String getSdkKey(String defaultKey) {
        // A null or empty stored key falls back to the caller's value, e.g. sdkKey "" with
        // defaultKey "abc" returns "abc".
        return !TextUtils.isEmpty(sdkKey) ? sdkKey : defaultKey;
    }

    public YJUserExtraData getUserExtraData() {
        return userExtraData;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getCustomVersion() {
        return customVersion;
    }

    public void setMenuPhoneClickFlag(boolean flag){
        phoneBindFlag = flag;
    }
    public boolean getMenuPhoneClickFlag(){
       return phoneBindFlag;
    }

    public boolean isStrictPermission() {
        boolean isStrictPermission = false;
        Bundle metaData = null;
        try {
            // If mainActivity is still null the NullPointerException is caught below and the
            // method returns false.
            ApplicationInfo ai = YJState.get().getMainActivity().getPackageManager()
                    .getApplicationInfo(YJState.get().getMainActivity().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                if (null != ai.metaData) {
                    metaData = ai.metaData;
                }
            }
            if (null != metaData) {
                // A missing key or a non-boolean value gives false.
                isStrictPermission = metaData.getBoolean(YJConstants.METADATA_NAME_IS_STRICT_PERMISSION, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStrictPermission;
    }

    /**
     * Same lookup as isStrictPermission, but for the permission-explain key.
     */
    public boolean isPermissionExplain() {
        boolean isPermissionExplain = false;
        Bundle metaData = null;
        try {
            ApplicationInfo ai = YJState.get().getMainActivity().getPackageManager()
                    .getApplicationInfo(YJState.get().getMainActivity().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                if (null != ai.metaData) {
                    metaData = ai.metaData;
                }
            }
            if (null != metaData) {
                isPermissionExplain = metaData.getBoolean(YJConstants.METADATA_NAME_IS_PERMISSION_EXPLAIN, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPermissionExplain;
    }
}
