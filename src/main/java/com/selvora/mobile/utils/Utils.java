package com.selvora.mobile.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selvora.common.Log;
import com.selvora.mobile.web.activity.WebViewActivity;

import java.lang.reflect.Type;
import java.util.List;

public class Utils {
    private static final Gson GSON = new Gson();

    public static <T> T getElementByList(List<T> list, int index) {
        // A null list or out-of-range index returns null, which callers cannot tell apart from a
        // null element.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Parse errors are logged and return null, so callers must handle null.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e("fromJson: " + e);
            return null;
        }
    }

    /** 用外部应用打开uri，没有应用可以打开时返回false */
    public static boolean jumpUri(Activity activity, String uri, Bundle extras) {
        // Only ActivityNotFoundException is caught. Other failures, such as a null uri in
        // Uri.parse, still propagate.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isHasPermission(Context context, String permission) {
        return PermissionUtils.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void loadImage(Context context, String url, ImageLoadingListener listener, int defaultRes) {
        ImageLoader.getInstance().loadImage(url, listener);
    }

    /** 秒数转为 D天H时M分S秒 */
    public static String timeConversion(long seconds) {
        // Days are not capped. For example, 90061 seconds gives "1天1时1分1秒".
        return String.format("%d天%d时%d分%d秒", seconds / 86400, seconds % 86400 / 3600,
                seconds % 3600 / 60, seconds % 60);
    }

    /** 在SDK网页中打开link，extras作为页面参数 */
    public static void openWebActivity(Activity activity, String link, String title, Bundle extras) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, link);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        if (extras != null) {
            // Extras travel as one nested Bundle under EXTRA_PARAMS. WebViewActivity turns each
            // entry into a query parameter.
            intent.putExtra(WebViewActivity.EXTRA_PARAMS, extras);
        }
        activity.startActivity(intent);
    }
}
