package com.selvora.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.selvora.common.Log;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.activity.PermissionExplainActivity;
import com.selvora.mobile.activity.PermissionKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请工具
 */
public class PermissionUtils {

    /**
     * 多个权限一起申请时使用的请求码
     */
    static final int CODE_MULTI_PERMISSION = 100;

    /**
     * SDK会申请的权限及其请求码
     */
    public enum Permission {
        /**
         * Request codes must stay distinct from each other and from CODE_MULTI_PERMISSION (100),
         * since callbacks tell results apart by code.
         */
        READ_PHONE_STATE("android.permission.READ_PHONE_STATE", 101),
        WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", 102),
        READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE", 103),
        CAMERA("android.permission.CAMERA", 104),
        RECORD_AUDIO("android.permission.RECORD_AUDIO", 105),
        ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION", 106);

        private final String permission;
        private final int code;

        Permission(String permission, int code) {
            this.permission = permission;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getPermission() {
            return permission;
        }

        /**
         * 根据权限名获取枚举，未知时返回null
         */
        public static Permission valuesOf(String name) {
            for (Permission p : values()) {
                if (p.permission.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        /**
         * 按顺序转换权限名，未知的权限名被跳过
         */
        public static Permission[] subValues(String... names) {
            // A null array gives an empty result. Duplicate names give duplicate entries.
            List<Permission> list = new ArrayList<>();
            if (names != null) {
                for (String name : names) {
                    Permission p = valuesOf(name);
                    if (p != null) {
                        list.add(p);
                    }
                }
            }
            return list.toArray(new Permission[0]);
        }

        public static String[] names(Permission... permissions) {
            // A null array gives an empty array, and otherwise the output follows argument order.
            if (permissions == null) {
                return new String[0];
            }
            String[] names = new String[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                names[i] = permissions[i].permission;
            }
            return names;
        }

        /**
         * 由权限码拼接的key后缀，如"_101_102"
         */
        public static String code(String... names) {
            StringBuilder sb = new StringBuilder();
            for (Permission p : subValues(names)) {
                // Order follows the names, so CAMERA then RECORD_AUDIO gives "_104_105" while the
                // reverse gives "_105_104". Unknown names add nothing.
                sb.append('_').append(p.code);
            }
            return sb.toString();
        }
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode, Permission... permissions);
    }

    public interface PermissionDeny {
        /**
         * @return 是否已处理（已处理则不再弹出去设置的提示）
         */
        boolean onPermissionDenied(int requestCode, String... permissions);
    }

    public static int checkSelfPermission(Context context, String name) {
        // Below API 23, permissions are granted at install time, so they are always reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }
        try {
            return context.checkSelfPermission(name);
        } catch (Throwable e) {
            Log.e("checkSelfPermission error:" + e.getMessage());
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * 申请单个权限，已授权时直接回调
     */
    public static void requestPermission(Activity activity, Permission permission, PermissionGrant grant) {
        // Returns without calling grant, so callers get no callback for null input.
        if (activity == null || permission == null) {
            Log.w("requestPermission ignored: activity or permission is null");
            return;
        }
        if (checkSelfPermission(activity, permission.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            // Already granted means grant runs synchronously with the permission's own code, and
            // no system dialog is shown.
            grant.onPermissionGranted(permission.getCode(), permission);
        } else {
            request(activity, new String[]{permission.getPermission()}, permission.getCode());
        }
    }

    /**
     * 申请多个权限，只申请未授权的部分；全部已授权时直接回调
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant, String... names) {
        List<String> missing = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
        }
        if (missing.isEmpty()) {
            // The callback gets subValues(names), so names unknown to the enum are checked but
            // dropped from the callback.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION, Permission.subValues(names));
        } else {
            // Only the missing names are requested, always under CODE_MULTI_PERMISSION, so the
            // result lists just those.
            request(activity, missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 发起申请：开启权限说明时经由PermissionExplainActivity申请，否则直接向系统申请
     */
    private static void request(Activity activity, String[] names, int requestCode) {
        if (YJState.get().isPermissionExplain()) {
            // PermissionExplainActivity reads the names and code from PermissionKeeper, so both
            // must be set before it starts.
            PermissionKeeper.INSTANCE.needReqPermissions = names;
            PermissionKeeper.INSTANCE.requestCode = requestCode;
            activity.startActivity(new Intent(activity, PermissionExplainActivity.class));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(names, requestCode);
        }
    }

    /**
     * 处理申请结果：全部通过回调grant；有拒绝时先交给deny，未处理且勾选了不再询问时提示去设置
     */
    public static void requestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults,
                                                PermissionGrant grant, PermissionDeny deny) {
        if (permissions == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A null or short grantResults counts as denied. For example, an interrupted request
            // with empty results denies every permission.
            if (grantResults == null || i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode, Permission.subValues(permissions));
            }
            return;
        }
        String[] deniedArray = denied.toArray(new String[0]);
        // deny is consulted first, and returning true suppresses the settings dialog.
        boolean handled = deny != null && deny.onPermissionDenied(requestCode, deniedArray);
        // The dialog needs a live activity, and the rationale check exists only from API 23.
        if (handled || activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean neverAsk = false;
        for (String p : deniedArray) {
            // Right after a denial, false means the user chose not to be asked again. One such
            // permission is enough to show the dialog.
            if (!activity.shouldShowRequestPermissionRationale(p)) {
                neverAsk = true;
                break;
            }
        }
        if (!neverAsk) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (String p : deniedArray) {
            // Shows only the last segment, one per line; for example, android.permission.CAMERA
            // appears as CAMERA.
            names.append("\n").append(p.substring(p.lastIndexOf('.') + 1));
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("当前功能需要以下权限才能正常使用，请点击\"去设置\"-\"权限\"中开启：" + names)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.getInstance(activity).notifyStartSetting();
                        // Opening app settings can throw on some devices. The error is logged and
                        // the dialog just closes.
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("start setting error:" + e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
