/*
 * Holds a process-wide flag and a replacement openId string as mutable static fields.
 */
package com.selvora.mobile.utils;

public class IssuerUtils {
    /**
     * 是否重构openId
     */
    public static boolean isReviseOpenId = false;
    /**
     * 重构openId
     */
    public static String reviseOpenId = "";
}
