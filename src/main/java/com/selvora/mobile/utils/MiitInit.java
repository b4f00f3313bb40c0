package com.selvora.mobile.utils;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/**
 * oaid初始化
 */
public class MiitInit {

    /**
     * 初始化oaid
     * @param context 上下文
     */
    public static void initOaid(Context context){
        // oaid库缺失或加载失败时忽略异常
        try {
            // NoClassDefFoundError is caught as well, so a missing oaid library does not crash
            // startup.
            JLibrary.InitEntry(context);
        }catch (NoClassDefFoundError |Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化证书（当前为空实现）
     * @param context 上下文
     * @param packageName 包名
     */
    public static void initCert(Context context, String packageName){
    }
}
