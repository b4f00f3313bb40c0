/*
 * Gson fills the public fields from the float/info reply. Being Serializable, together with the
 * nested classes, lets the whole object travel in a Bundle or Intent.
 */
package com.selvora.game.sdk.net.model;

import java.io.Serializable;
import java.util.List;

/** 浮窗菜单信息 */
public class FloatWinInfoData implements Serializable {
    public List<String> menu;
    public WxConfig wxConfig;
    /**
     * Stays 0 when the reply omits it.
     */
    public int lastGiftId;
    public ExtMenu extMenu;
    public boolean guide;

    public static class WxConfig implements Serializable {
        public String qrcode;
        public String wechatName;
        public List<String> title;
        public List<String> link;
    }

    public static class ExtMenu implements Serializable {
        public String link;
        public String icon;
        public String name;
    }
}
