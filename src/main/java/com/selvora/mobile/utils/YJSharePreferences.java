package com.selvora.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.selvora.game.sdk.net.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** SDK本地存储 */
public class YJSharePreferences {
    private static final String NAME = "yj_sdk_prefs";
    /**
     * One day in milliseconds is 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** 同一场景的权限申请间隔 */
    private static final long SCENE_REQUEST_INTERVAL = 2 * DAY;

    /** SDK初始化是否完成 */
    public static boolean isInitFinish = false;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but later reads through the same preferences see
        // the value at once.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static boolean isAutoLogin(Context context) {
        return get(context, "yj_auto_login", true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        save(context, "yj_auto_login", autoLogin);
    }

    public static boolean isPrivacyAgreement(Context context) {
        return get(context, "yj_privacy_agreement", false);
    }

    public static void setPrivacyAgreement(Context context, boolean agree) {
        save(context, "yj_privacy_agreement", agree);
    }

    public static String getDeviceId(Context context) {
        // Generated once and reused after that. Clearing app data produces a new ID.
        String id = sp(context).getString("yj_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp(context).edit().putString("yj_device_id", id).apply();
        }
        return id;
    }

    public static List<AccountInfo> getLocalAccounts(Context context) {
        List<AccountInfo> list = Utils.fromJson(sp(context).getString("yj_local_accounts", "[]"),
                new TypeToken<List<AccountInfo>>() {
                }.getType());
        // Stored JSON that fails to parse gives an empty list, never null.
        return list == null ? new ArrayList<AccountInfo>() : list;
    }

    /** 保存登录过的账号，最近的排在最后 */
    public static void addLocalAccount(Context context, AccountInfo account) {
        List<AccountInfo> list = getLocalAccounts(context);
        // Walks backwards so removals do not shift unvisited indices. Every older entry with the
        // same name is dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getName().equals(account.getName())) {
                list.remove(i);
            }
        }
        list.add(account);
        // The last entry is always the most recent login.
        sp(context).edit().putString("yj_local_accounts", Utils.toJson(list)).apply();
    }

    /** 公众号菜单红点每天显示一次 */
    public static boolean getLastShowMenuTime(Context context, int gameId) {
        String key = "yj_last_show_menu_" + gameId;
        long now = System.currentTimeMillis();
        // Returns true at most once per 24 hours per gameId and records the time when it does.
        // With nothing stored (0), the first call is true. If the clock moves back, it stays false
        // until a day after the stored time.
        if (now - sp(context).getLong(key, 0) < DAY) {
            return false;
        }
        sp(context).edit().putLong(key, now).apply();
        return true;
    }

    public static int getLastGiftId(Context context, String account) {
        return sp(context).getInt("yj_last_gift_" + account, 0);
    }

    public static void setLastGiftId(Context context, String account, int giftId) {
        sp(context).edit().putInt("yj_last_gift_" + account, giftId).apply();
    }

    /** 登录后未打开过个人中心时显示账号红点 */
    public static boolean isShowMyAccountRedP(Context context) {
        // Any positive count shows the dot. updateShowMyAccountRedPCount resets it to 0.
        return sp(context).getInt("yj_account_red_count", 0) > 0;
    }

    public static void addShowMyAccountRedPCount(Context context) {
        sp(context).edit().putInt("yj_account_red_count", sp(context).getInt("yj_account_red_count", 0) + 1).apply();
    }

    public static void updateShowMyAccountRedPCount(Context context) {
        sp(context).edit().putInt("yj_account_red_count", 0).apply();
    }

    public static int getLoginCount(Context context, String account) {
        return sp(context).getInt("yj_login_count_" + account, 0);
    }

    public static void setLoginCount(Context context, String account) {
        // Adds one to the stored count. It takes no count argument.
        sp(context).edit().putInt("yj_login_count_" + account, getLoginCount(context, account) + 1).apply();
    }

    public static long getLastShowBindPhoneTime(Context context, String account) {
        return sp(context).getLong("yj_bind_phone_time_" + account, 0);
    }

    public static void updateLastShowBindPhoneTime(Context context, String account, long time) {
        sp(context).edit().putLong("yj_bind_phone_time_" + account, time).apply();
    }

    /** 个人中心未绑定提示每个账号只显示一次 */
    public static boolean getShowBindingPhoneFlag(Context context, String account) {
        String key = "yj_binding_phone_flag_" + account;
        // Reading consumes the flag: true only on the first call per account, and false is stored
        // from then on.
        boolean show = get(context, key, true);
        save(context, key, false);
        return show;
    }

    public static boolean getIsShowGuideTip(Context context, String account) {
        return get(context, "yj_guide_tip_" + account, false);
    }

    public static void updateShowGuideTip(Context context, String account, boolean shown) {
        save(context, "yj_guide_tip_" + account, shown);
    }

    public static boolean checkSceneRequestEnable(Context context, String key) {
        // Strictly more than two days must pass. A key never saved reads as 0 and is always
        // enabled.
        return System.currentTimeMillis() - sp(context).getLong("yj_scene_" + key, 0) > SCENE_REQUEST_INTERVAL;
    }

    public static void saveSceneReqTime(Context context, String key) {
        sp(context).edit().putLong("yj_scene_" + key, System.currentTimeMillis()).apply();
    }
}
