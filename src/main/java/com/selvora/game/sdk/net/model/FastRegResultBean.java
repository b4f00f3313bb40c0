/*
 * Holds the user name and password the server returns for a guest account or a registration; Gson
 * fills it through its private fields.
 */
package com.selvora.game.sdk.net.model;

/** 服务器生成的游客账号 */
public class FastRegResultBean {
    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
