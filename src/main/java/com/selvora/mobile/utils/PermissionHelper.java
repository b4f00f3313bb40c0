/*
 * Runs runtime permission requests through one shared PermissionHelper, which keeps pending
 * requests in permissionRequestMap under a scene key. The requestPermission overloads all lead
 * into the seven-argument form, which may show an explanation dialog and then calls reqPer to
 * store the request and ask PermissionUtils. Results arrive through onRequestPermissionsResult,
 * which hands PermissionUtils the shared grant handler and a deny handler that both walk the map.
 * After notifyStartSetting, the next onResume re-checks every pending request with
 * PERMISSION_RESUME, completing those now granted and replaying the rest through the deny path.
 */
package com.selvora.mobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.selvora.common.Log;
import com.selvora.game.sdk.YJState;
import com.selvora.mobile.dialog.YJCustomAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 权限管理类
 *
 */

public class PermissionHelper {
    /**
     * Sentinel request code passed to permissionGrant by onResume; it matches every pending
     * request and lets still-denied ones be replayed through onRequestPermissionsResult.
     */
    private static final int PERMISSION_RESUME = -11239;
    private PermissionUtils.PermissionGrant permissionGrant;
    /**
     * Pending requests by scene key, held in a ConcurrentHashMap so entries can be removed through
     * iterators while callbacks are dispatched. A request leaves the map only when it is granted
     * or when its denied callback returns true.
     */
    public Map<String, PermissionRequest> permissionRequestMap;
    private Context mContext;
    private static PermissionHelper singleton = null;
    private static final String KEY_FIRST_REQUEST = "yj_first_request";
    /**
     * Set by notifyStartSetting and consumed by the next onResume.
     */
    private boolean gotoSetting = false;
    private Activity activity;

    private PermissionHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the Activity
        // that created it.
        this.mContext = context.getApplicationContext();
        permissionRequestMap = new ConcurrentHashMap<>();
        // Shared grant handler given to every PermissionUtils call; it ignores the granted list
        // and re-checks the whole map by request code.
        permissionGrant = new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode, PermissionUtils.Permission... permissions) {
                permissionGrant(requestCode);
            }
        };
    }


    /**
     * 单例获取
     *
     * @param context
     * @return
     */
    public static PermissionHelper getInstance(Context context) {
        // The first caller's context builds the singleton; contexts passed later are ignored.
        synchronized (PermissionHelper.class) {
            if (singleton == null) {
                singleton = new PermissionHelper(context);
            }
        }
        return singleton;
    }

    /**
     * 权限通过操作
     *
     * @param requestCode
     */
    private void permissionGrant(int requestCode) {
        Iterator<Map.Entry<String, PermissionRequest>> iterator = permissionRequestMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PermissionRequest> item = iterator.next();
            PermissionRequest req = item.getValue();
            // getResult also refreshes req.grantArray, which the resume replay below passes on as
            // the grant results.
            boolean result = req.getResult(mContext);
            if (result) {
                // A granted request is completed only when its own code matches or on a resume
                // pass; otherwise it stays pending. Requests without a granted callback are never
                // removed here.
                if (req.permissionCallback != null && (requestCode == PERMISSION_RESUME || requestCode == req.requestCode)) {
                    req.permissionCallback.onPermissionGranted(req.key, req.permissionsArray);
                    iterator.remove();
                }
            } else if (requestCode == PERMISSION_RESUME) {
                Log.w("PermissionRequest Denied:" + item.getKey());
                onRequestPermissionsResult(req.activity, req.requestCode, req.permissionsArray, req.grantArray);
            }
            Log.i("PermissionRequest:" + item.getKey() + ", result:" + result);
        }
    }


    /**
     * 根据key申请权限
     *
     * @param activity
     * @param callback
     * @param permissions
     */
    public void requestPermission(Activity activity, PermissionGrantedCallback callback, String... permissions) {
        // A null key makes the seven-argument form build one from the activity class and the
        // permissions.
        requestPermission(activity, null, callback, permissions);
    }

    /**
     * 根据key申请权限
     *
     * @param activity
     * @param key
     * @param callback
     * @param permissions
     */
    public void requestPermission(Activity activity, final String key, PermissionGrantedCallback callback, String... permissions) {
        requestPermission(activity, key, callback, null, permissions);
    }

    /**
     * 根据key申请权限
     *
     * @param activity
     * @param callback
     * @param permissions
     */
    public void requestPermission(Activity activity, final String key, PermissionGrantedCallback callback, PermissionDeniedCallback dCallback, String... permissions) {
        // Precondition: callback is not null, since it is called here and on several later paths
        // without a check.
        if (!YJSharePreferences.isInitFinish) {
            //初始化未完成时直接回调
            callback.onPermissionGranted(key, permissions);
            return;
        }
        boolean isFirst = YJSharePreferences.get(mContext, KEY_FIRST_REQUEST, true);
        // This line is reached only when isInitFinish is true, so isForce is always true on this
        // path and the scene-interval check is skipped; the first-request flag is read and later
        // written back unchanged.
        requestPermission(activity, key, isFirst, YJSharePreferences.isInitFinish, callback, dCallback, permissions);
    }

    /**
     * 根据key申请权限
     *
     * @param activity
     * @param key
     * @param callback
     * @param permissions
     */
    public void requestPermission(final Activity activity, String key, boolean first, boolean isForce, PermissionGrantedCallback callback, PermissionDeniedCallback dCallback, String... permissions) {
        // An empty key becomes the activity's simple class name followed by
        // PermissionUtils.Permission.code(permissions), so the same permissions asked from the
        // same activity share one map entry.
        if (TextUtils.isEmpty(key)) {
            key = activity.getClass().getSimpleName() + PermissionUtils.Permission.code(permissions);
        }

        // checkSceneRequestEnable is consulted only when isForce is false; a scene that is not due
        // gets the granted callback without any system prompt.
        if (isForce || YJSharePreferences.checkSceneRequestEnable(activity, key)) {//判断是否需要打开权限申请窗口
            if (YJState.get().isStrictPermission()) {
                String permissionMsg = "为了提供完整的游戏体验，我们会向您申请必要的权限。您可选择允许或拒绝权限，如果拒绝可能会导致部分游戏体验异常。权限包括：\n";
                // key may be reassigned above, so the anonymous listeners capture this unchanged
                // copy instead.
                String tempKey = key;//此处为了在内部类中兼容局部变量，定义了这个临时变量
                // Only the phone-state and external-storage permissions add an explanation line;
                // any other permission leaves the message as the intro text alone.
                for (String permission : permissions) {
                    if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                        permissionMsg += "\n电话权限：读取设备标识用于保护账号安全";
                    } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                        permissionMsg += "\n存储权限：账号的自动截图、图片的缓存";
                    }
                }

                YJCustomAlertDialog confirmPermissionDialog = new YJCustomAlertDialog.Builder()
                        .setCancelable(false)
                        .setIsAutoDismiss(false)
                        .setTitle("权限申请说明")
                        .setInfo(permissionMsg)
                        .setPositiveButton("确认申请", new YJCustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick(View v, Dialog dialog) {
                                dialog.dismiss();
                                reqPer(activity, tempKey, isForce, callback, dCallback, permissions);
                            }
                        })
                        .setNegativeButton("取消申请", new YJCustomAlertDialog.CustomClickListener() {
                            @Override
                            public void onCustomClick(View v, Dialog dialog) {
                                dialog.dismiss();
                                // Cancelling calls the granted callback with the same key and
                                // permissions and stores no request, so the caller's flow goes on
                                // without a system prompt.
                                callback.onPermissionGranted(tempKey, permissions);
                            }
                        })
                        .create(activity);

                confirmPermissionDialog.show();
            } else {
                reqPer(activity, key, isForce, callback, dCallback, permissions);
            }
            // Both saves run as soon as the dialog is shown or the request is sent, before the
            // user answers the dialog.
            YJSharePreferences.saveSceneReqTime(activity, key);//保存时间
            YJSharePreferences.save(mContext, KEY_FIRST_REQUEST, first);
        } else {
            Log.i("this scene:" + key + " not need to request permission");
            callback.onPermissionGranted(key, permissions);
        }
    }

    /**
     * 申请权限
     *
     * @param reqActivity
     * @param key
     * @param callback
     * @param permissions
     */
    private void reqPer(Activity reqActivity, String key, boolean isForce, PermissionGrantedCallback callback, PermissionDeniedCallback dCallback, String... permissions) {
        PermissionRequest request = new PermissionRequest(key, callback, dCallback, permissions);
        request.setActivity(reqActivity);
        request.setForce(isForce);
        // put replaces any pending request under the same key, so a repeat call for one scene
        // keeps only the newest callbacks.
        permissionRequestMap.put(key, request);
        // The split mirrors the PermissionRequest constructor, which uses the permission's own
        // code for one permission and CODE_MULTI_PERMISSION otherwise.
        if (request.permissions.length == 1) {//单个申请
            PermissionUtils.requestPermission(reqActivity, request.permissions[0], permissionGrant);
        } else {
            PermissionUtils.requestMultiPermissions(reqActivity, permissionGrant, PermissionUtils.Permission.names(request.permissions));
        }
    }

    /**
     * 获取是否第一次权限申请
     *
     * @return
     */
    boolean isFirstRequestPermission() {
        // Reads the flag and then clears it, so this returns true at most once until something
        // saves the preference as true again.
        boolean isFirst = YJSharePreferences.get(mContext, KEY_FIRST_REQUEST, true);
        YJSharePreferences.save(mContext, KEY_FIRST_REQUEST, false);
        return isFirst;
    }

    /**
     * 检测权限是否申请
     *
     * @param context
     * @param permissionName
     * @return
     */
    public boolean hasPermission(Context context, String permissionName) {
        return PermissionUtils.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测权限是否申请
     *
     * @param context
     * @return
     */
    public boolean hasPermission(Context context, String... permissions) {
        boolean result = true;
        // Stops at the first permission that is not granted; an empty argument list returns true.
        for (String permissionName : permissions) {
            result = PackageManager.PERMISSION_GRANTED == PermissionUtils.checkSelfPermission(context, permissionName);
            if (!result) {
                break;
            }
        }
        return result;
    }


    /**
     * 权限申请之后回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // With no pending requests the result is dropped, so neither handler runs.
        if (permissionRequestMap == null || permissionRequestMap.size() == 0)
            return;
        // Built on each call so it reads the current map; its boolean is the handled result
        // defined by PermissionDeniedCallback.
        PermissionUtils.PermissionDeny permissionDeny = new PermissionUtils.PermissionDeny() {
            @Override
            public boolean onPermissionDenied(int requestCode, String... permissions) {
                Log.w("requestCode Denied:" + requestCode);
                Iterator<Map.Entry<String, PermissionRequest>> iterator = permissionRequestMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PermissionRequest> item = iterator.next();
                    PermissionRequest req = item.getValue();
                    // Copied into lists so that Collections.disjoint can test for any shared
                    // permission name.
                    List<String> pers = new ArrayList<>(Arrays.asList(req.permissionsArray));
                    List<String> deny = new ArrayList<>(Arrays.asList(permissions));
                    // Only a request that asked for a denied permission gets its denied
                    // callback; the first to return true has handled it, leaves the map and
                    // stops the loop. Unhandled ones stay pending for the re-check after settings.
                    if (!Collections.disjoint(deny, pers)) {
                        boolean result = false;
                        if (req.deniedCallback != null) {
                            result = req.deniedCallback.onPermissionDenied(item.getKey(), permissions);
                        }
                        if (result) {
                            iterator.remove();
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        // Both handlers go to PermissionUtils along with the raw result; the grant handler
        // re-checks the whole map rather than just this result.
        PermissionUtils.requestPermissionsResult(activity, requestCode, permissions, grantResults, permissionGrant, permissionDeny);
    }


    void notifyStartSetting() {
        this.gotoSetting = true;
    }

    /**
     * 用于返回重新恢复处理
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        Log.i("permissionRequestMap onResume:" + gotoSetting + "," + "permissionRequestMap:" + permissionRequestMap.size());
        // The flag is cleared before the map check, so a later resume without a new
        // notifyStartSetting does nothing.
        if (gotoSetting) {
            gotoSetting = false;
            if (permissionRequestMap == null || permissionRequestMap.size() == 0) return;
            permissionGrant(PERMISSION_RESUME);
        }
    }

    /**
     * 权限请求类
     */
    class PermissionRequest {
        Activity activity;
        String key;
        PermissionUtils.Permission[] permissions;
        String[] permissionsArray;
        PermissionGrantedCallback permissionCallback;
        PermissionDeniedCallback deniedCallback;
        int[] grantArray;
        /**
         * CODE_MULTI_PERMISSION for several permissions, or the single permission's own code;
         * permissionGrant compares this with the incoming code.
         */
        int requestCode;
        /**
         * Defaults to true and is overwritten by reqPer with the caller's flag.
         */
        boolean isForce = true;


        private PermissionRequest(String key, PermissionUtils.Permission[] permissionArray, PermissionGrantedCallback callback, PermissionDeniedCallback dCallback) {
            this.key = key;
            this.permissions = permissionArray;
            this.permissionCallback = callback;
            this.deniedCallback = dCallback;
            this.permissionsArray = PermissionUtils.Permission.names(permissionArray);
            // One slot per permission, filled in order by getResult.
            this.grantArray = new int[permissions.length];
            this.requestCode = PermissionUtils.CODE_MULTI_PERMISSION;
            // Exactly one permission takes that permission's code; zero or several keep the multi
            // code.
            if (permissions.length == 1) {
                this.requestCode = permissions[0].getCode();
            }
        }

        /**
         * 构造方法
         *
         * @param key
         * @param permission
         * @param callback
         */
        public PermissionRequest(String key, PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback, String permission) {
            this(key, PermissionUtils.Permission.valuesOf(permission), callback, deniedCallback);
        }

        /**
         * 构造方法
         *
         * @param key
         * @param permissions
         * @param callback
         */
        public PermissionRequest(String key, PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback, String... permissions) {
            this(key, PermissionUtils.Permission.subValues(permissions), callback, deniedCallback);
        }

        /**
         * 构造方法
         *
         * @param key
         * @param permission
         * @param callback
         */
        private PermissionRequest(String key, PermissionUtils.Permission permission, PermissionGrantedCallback callback, PermissionDeniedCallback deniedCallback) {
            // Wraps the single permission in an array for the main constructor.
            this(key, new PermissionUtils.Permission[]{permission}, callback, deniedCallback);
        }

        /**
         * 设置发起申请的Activity
         *
         * @param activity
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        /**
         * 设置是否强制申请（不进行本地是否申请的记录校验）
         *
         * @param isForce
         */
        public void setForce(boolean isForce) {
            this.isForce = isForce;
        }

        /**
         * 获取权限状态
         *
         * @param context
         * @return
         */
        boolean getResult(Context context) {
            // No early exit: every permission is checked so that grantArray is fully refreshed; an
            // empty array returns true.
            boolean result = true;
            int index = 0;
            for (PermissionUtils.Permission permission : permissions) {
                String pName = permission.getPermission();
                int pCode = PermissionUtils.checkSelfPermission(context, pName);
                if (pCode != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
                grantArray[index] = pCode;
                index++;
            }
            return result;
        }
    }


    /**
     * 权限申请回调
     */
    public interface PermissionGrantedCallback {
        /**
         * 权限通过
         *
         * @param key
         * @param permissions
         */
        void onPermissionGranted(String key, String... permissions);
    }

    /**
     * 权限拒绝回掉
     */
    public interface PermissionDeniedCallback {
        /**
         * 权限拒绝通知
         *
         * @param key
         * @param permissions
         * @return 是否需要拦截执行默认做法将拒绝权限传递给业务部门
         */
        boolean onPermissionDenied(String key, String... permissions);
    }
}
