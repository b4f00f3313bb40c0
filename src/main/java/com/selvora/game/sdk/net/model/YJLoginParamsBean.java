/*
 * Has fields but no getters, so its values are read by field-based serialization such as Gson's,
 * where the snake_case field names become the JSON keys.
 */
package com.selvora.game.sdk.net.model;

/** 请求token的登录参数 */
public class YJLoginParamsBean {
    private String uname;
    private String sessionid;
    private String device_id;
    private String agent_id;
    private String site_id;
    private String channel_id;

    /**
     * channelId is stored as text, unlike the int channel id that IPresenter returns.
     */
    public YJLoginParamsBean(String uname, String sessionid, String deviceId, String agentId,
                             String siteId, String channelId) {
        this.uname = uname;
        this.sessionid = sessionid;
        this.device_id = deviceId;
        this.agent_id = agentId;
        this.site_id = siteId;
        this.channel_id = channelId;
    }
}
