package com.selvora.game.sdk.base;

/**
 * 设备信息回调
 *
 */

public interface IDeviceCallback {


    /** 获取设备id */
    void onDeviceId(String deviceId );


    /** 获取 oaid 信息 */
    void executeOaid(String oaid,String oaidSecretKey );
}
