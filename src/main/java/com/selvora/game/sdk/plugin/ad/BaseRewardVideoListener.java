/*
 * Callbacks an ad plugin reports through as an ad loads, shows, is clicked, closes or grants its
 * reward, most of them passing text details; subclasses must implement every one.
 */
package com.selvora.game.sdk.plugin.ad;

/** 广告事件回调 */
public abstract class BaseRewardVideoListener {
    public abstract void onAdLoaded();

    public abstract void onAdLoadFailed(String error);

    public abstract void onAdShow(String adInfo);

    public abstract void onAdShowFailed(String adInfo, String errorMsg);

    public abstract void onAdClicked(String adInfo);

    public abstract void onAdClose(String adInfo);

    public abstract void onAdReward(String info);
}
