/*
 * Enum singleton holding the pending permission request for PermissionExplainActivity.
 */
package com.selvora.mobile.activity;

public enum PermissionKeeper {
    INSTANCE;
    public String[] needReqPermissions;
    public int requestCode;
}
