package com.selvora.game.sdk.utils;

/**
 * 一个穿透类，以回调的方式传递一段待执行的逻辑
 */

public abstract class MethodPasser {

    /**
     * 内部需要注意必须try{ }catch(Exception e){}
     * 来补获所有的异常。
     */
    public abstract void onPass(Object... paramsObject);
}
