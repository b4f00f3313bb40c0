package com.selvora.mobile.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** 网页缓存目录 */
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "yj_web_cache");
        // The result is not checked, because mkdirs returns false when the directory already
        // exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
