/*
 * A read-only view of the logged-in user's name, ids and status flags, plus the accounts saved on
 * this device; YJPresenter implements it over its own state.
 */
package com.selvora.game.sdk.base;

import com.selvora.game.sdk.net.model.AccountInfo;

import java.util.List;

/** 当前登录用户与本地账号 */
public interface ILoginCredentials {
    String getUname();

    String getUid();

    String getSessionId();

    boolean isBindPhone();

    boolean isRealNameVerified();

    boolean isHaveLocalAccount();

    AccountInfo getLastAccount();

    List<AccountInfo> getLocalAccountList();
}
