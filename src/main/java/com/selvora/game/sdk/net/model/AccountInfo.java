/*
 * A name and password pair with no setters, used for the current account and for the accounts
 * saved on the device.
 */
package com.selvora.game.sdk.net.model;

/** 账号和密码 */
public class AccountInfo {
    private String name;
    private String password;

    public AccountInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
