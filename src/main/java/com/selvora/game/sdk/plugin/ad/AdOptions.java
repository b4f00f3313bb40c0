/*
 * Ad request settings that can be set only through Builder: a placement id and an ad platform
 * number that defaults to 0.
 */
package com.selvora.game.sdk.plugin.ad;

/** 广告参数 */
public class AdOptions {
    private String placementId;
    private int adPlatform;

    public String getPlacementId() {
        return placementId;
    }

    public int getAdPlatform() {
        return adPlatform;
    }

    public static class Builder {
        /**
         * The builder fills one instance, and build returns that same object. Setters called after
         * build therefore still change it, and repeated build calls return one shared instance.
         */
        private final AdOptions options = new AdOptions();

        public Builder setPlacementId(String placementId) {
            options.placementId = placementId;
            return this;
        }

        public Builder setAdPlatform(int adPlatform) {
            options.adPlatform = adPlatform;
            return this;
        }

        public AdOptions build() {
            return options;
        }
    }
}
