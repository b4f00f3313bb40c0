/*
 * Gson fills this from the login reply. The private fields keep the server's snake_case key names,
 * such as bind_phone, because Gson matches JSON keys to field names. ret and msg are public, so
 * callers can inspect a failed login, which YJConnector passes through without a toast.
 */
package com.selvora.game.sdk.net.model;

/** 登录结果，ret为1表示成功 */
public class LoginResultBean {
    public int ret;
    public String msg;
    private String uid;
    private String uname;
    private String sessionid;
    private String openid;
    private int check_verified;
    private int bind_phone;
    /**
     * The server sends 1 for verified. isVerified and setVerified convert between that int and a
     * boolean; for example, setVerified(true) stores 1.
     */
    private int verified;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getOpenId() {
        return openid;
    }

    public int getCheck_verified() {
        return check_verified;
    }

    public int getBindPhone() {
        return bind_phone;
    }

    public void setBindPhone(int bindPhone) {
        this.bind_phone = bindPhone;
    }

    public boolean isVerified() {
        return verified == 1;
    }

    public void setVerified(boolean isVerified) {
        this.verified = isVerified ? 1 : 0;
    }
}
