package com.selvora.game.sdk.plugin.ad;

import android.app.Activity;

/** 广告插件，由配置 adPlugin 指定类名加载 */
public interface IAdPlugin {
    /** adType: 0 激励视频, 1 插屏, 2 横幅, 3 开屏, 4 原生, 5 全屏视频 */
    void showAd(Activity activity, int adType, AdOptions options, BaseRewardVideoListener listener);
}
