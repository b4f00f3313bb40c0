/*
 * Declares the calls a web page can make into the SDK. These cover payment, reporting role and
 * extended player data, login, logout and re-login, opening customer service, showing ads, page
 * navigation and script loading, and registering a callback function or function id for an event
 * code.
 */
package com.selvora.mobile.web.wk.view;

/** SDK网页可调用的接口 */
public interface WebViewJsInterface {
    /**
     * Every payment field, amounts and levels included, arrives as a string, so any numeric
     * parsing is up to the implementation.
     */
    void pay(String buyNum, String coinNum, String extension, String price, String productId, String productName,
             String productDesc, String roleId, String roleLevel, String roleName, String serverId,
             String serverName, String vip);

    void playerInfo(String roleId, String roleName, String serverId, String serverName);

    void submitExtendData(String dataType, String serverID, String serverName, String roleName, String roleLevel,
                          String roleId, String moneyNum, String roleCreateTime, String guildId, String guildName,
                          String guildLevel, String guildLeader, String power, String professionid,
                          String profession, String gender, String professionroleid, String professionrolename,
                          String vip, String guildroleid, String guildrolename);

    void login();

    void logout();

    void reLogin();

    void openCustomerService(int serviceType);

    void loadUrl(String url);

    void callMethod(String method, String argsJson);

    void showAd(int adType, String placementId, int adPlatform);

    void setCallbackFunction(int event, String fun);

    void setCallbackFunctionId(int event, String funId);

    void load(String uri);

    void back();

    void loadJs(String js);
}
