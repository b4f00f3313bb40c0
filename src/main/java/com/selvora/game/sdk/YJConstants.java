/*
 * Collects the SDK's shared constants: asset file names, channel and login type codes, resource
 * names, account and password length bounds, game view and payment method codes, and the manifest
 * meta-data keys the SDK reads. As interface fields each one is implicitly public, static and
 * final, so primitive and string values are compile-time constants copied into every class that
 * uses them. Changing a value therefore needs the callers rebuilt too.
 */
package com.selvora.game.sdk;

/** SDK中的常量 */
public interface YJConstants {

    /**
     * 静态文件，来自assets下
     */
    /*** SDK 配置文件 ***/
    String INI_FILE_NAME_SDK_CONFIG = "grConfig.ini";
    /**
     * 游戏CID，渠道id等对应关系表
     */
    String INI_FILE_NAME_GAME_CID               = "yjGameCid.ini";
    /**
     * 游戏配置文件
     */
    String INI_FILE_NAME_GAME_CONFIG            = "yjGameConfig.ini";
    /**
     * 应用接入表，用户应用对SDK的接入情况，如L2,L3接入
     */
    String INI_FILE_NAME_GAME_CORPS             = "yjGameCorps.ini";



    /**
     * 默认渠道id
     */
    int CHANNEL_ID_DEFAULT = 67;

    /**
     * 正式渠道id
     */
    int CHANNEL_ID_RELEASE = 1;

    /**
     * 登录类型为第三方登录
     */
    int LOGIN_TYPE_THIRD = 0;
    /**
     * 登录类型为默认登录
     */
    int LOGIN_TYPE_DEFAULT = 1;

    /**
     * 登录类型为 H5 登录
     */
    int LOGIN_TYPE_H5 = 2;

    /**
     * 与合作商无关，声明静态资源的id
     */
    /** object for R.java **/
    String RES_LAYOUT_NAME_SPLASH       = "yj_splash";
    /**
     * These are resource names, not numeric R ids, so they must match the names in the resource
     * files exactly.
     */
    String RES_VIEW_ID_NAME_SPLASH      = "yj_splash_layout";
    String RES_IMAGE_ID_NAME_SPLASH     = "yj_splash_img";

    /**
     * 自定义分包flag
     */
    String GAME_FLAG = "yj_flag";

    /**
     * 闪屏替换内容，与相应的动态资源有关。
     */
    String SPLASH_REPLACE_ACTIVITY_TAG = "{YJSDK_Game_Activity}";

    /**
     * 闪屏生成的xml文件，将其置于assets目录下
     */
    String ACTIVATE_XML = "activate_xml";

    /*** 下面是字符串常量 **/
    String YES = "yes";
    /**
     * NULL is the four-letter text "NULL", not a Java null, so comparisons against it need equals.
     */
    String NO = "no";
    String NULL = "NULL";

    /*** 密码的规则 **/
    int MIN_PASSWORD_LENGTH = 6;
    int MAX_PASSWORD_LENGTH = 18;

    /*** 账号的规则 **/
    int MIN_ACCOUNT_LENGTH = 6;
    int MAX_ACCOUNT_LENGTH = 20;

    /**
     * 游戏界面类型: Activity
     */
    public int GAME_VIEW_TYPE_ACTIVITY = 0;

    /**
     * 游戏界面类型: Dialog
     */
    public int GAME_VIEW_TYPE_DIALOG = 1;

    /*** 支付方式枚举 **/
    // 支付宝
    int ALIPAY = 11;
    // 微信
    int WECHAT_PAY = 10;
    // 游戏中心币
    int GAME_CENTER_COIN = 102;
    //红包余额
    int REDPACKET_BALANCE = 101;

    /*** AndroidMainfest.xml文件中的TAG **/
    String METADATA_NAME_AUTO_INIT = "YJSDK_AUTO_INIT";

    /**
     * Each key must match the meta-data name in the app manifest exactly, or a lookup finds
     * nothing.
     */
    String METADATA_NAME_GAME_ID = "YJSDK_GAME_ID";

    String METADATA_NAME_APP_KEY = "YJSDK_APP_KEY";

    String METADATA_NAME_CHANNEL_KEY = "YJSDK_CHANNEL_KEY";

    String METADATA_NAME_CHANNELID = "YJSDK_CHANNELID";

    String METADATA_NAME_APP_PROXY_NAME = "YJSDK_APPLICATION_PROXY_NAME";

    String METADATA_NAME_GAME_VERSION = "YJSDK_GAME_VERSION";

    String METADATA_NAME_GAME_TYPE = "YJSDK_GAME_TYPE";

    String METADATA_NAME_LOGOUT_RELOGIN = "YJSDK_LOGOUT_RELOGIN";
    //是否自动登录，默认为自动登录。如果用户类型注册或游客都可为自动登录
    String METADATA_NAME_AUTO_RELOGIN = "YJSDK_AUTO_RELOGIN";

    String METADATA_NAME_SDK_KEY = "YJSDK_SDK_KEY";
    /**
     * SDK的版本号
     */
    String METADATA_NAME_SDK_VERSION_CODE = "YJSDK_VERSION_CODE";

    /**
     * 预初始化广告
     * 值为布尔型
     */
    String METADATA_NAME_PRE_INIT_AD = "YJSDK_PRE_INIT_AD";

    /**
     * 隐藏登录界面关闭按钮
     */
    String METADATA_NAME_HIDE_LOGIN_CLOSE = "YJSDK_LOGIN_CLOSE_HIDE";

    /**
     * logo图片显示
     */
    String METADATA_NAME_LOGO_SHOW = "YJSDK_LOGO_SHOW";
    /**
     * 是否开启权限申请
     */
    String METADATA_NAME_IS_STRICT_PERMISSION = "YJSDK_IS_STRICT_PERMISSION";

    /**
     * Read by YJState.isPermissionExplain as a boolean that defaults to false, just as the
     * strict-permission key above is read by isStrictPermission.
     */
    String METADATA_NAME_IS_PERMISSION_EXPLAIN = "YJSDK_IS_PERMISSION_EXPLAIN";
}
