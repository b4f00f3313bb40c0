/*
 * Keeps returning-player recall state in one lazily created instance: the qualification flag and
 * its message, the recall link and its error text, the return time, whether the game was entered,
 * and countdown and activity end times. Plain getters and setters let other code fill and read
 * each field, and clear puts most of them back to their starting values. isRecallVersion decides
 * whether recall applies by checking for an asset, and needs YJState's main activity to be set
 * first.
 */
package com.selvora.game.sdk.recall;

import android.content.res.AssetManager;

import com.selvora.game.sdk.YJState;

import java.io.IOException;
import java.io.InputStream;

/** SDK的一些全局状态信息
 * 回归相关
 * */
public final class YJRecallState {

    private static YJRecallState instance = null;
    //    是否有回归资格
    private boolean isRecallQualifications;
    //      无回归资格提示
    private String qualificationsMsg = "";
    //    获取回归链接失败提示
    private String getRecallUrlMsg = "获取回归链接错误，请联系客服";
    //        回归链接
    private String recallUrl = "";
    //            流失回归时间
    private String returnTime = "";
    //            是否进入游戏
    private boolean isEnterGame = false;
    //            倒计时结束时间
    private String endTime;
    //    活动结束时间
    private String actEndTime;

    /**
     * Private so the only instance comes from get().
     */
    private YJRecallState (){};

    public static YJRecallState get (){
        synchronized (YJRecallState.class){
            if (instance == null){
                instance = new YJRecallState();
            }
            return instance;
        }
    }

    /**
     * actEndTime is not reset here, and endTime becomes "" rather than its starting null.
     */
    public void clear (){
        isRecallQualifications = false;
        qualificationsMsg =  "";
        //        获取回归链接失败提示
        getRecallUrlMsg =  "获取回归链接错误，请联系客服";
        //        回归链接
        recallUrl =  "";
        returnTime =  "";
        isEnterGame =  false;
        endTime =  "";
    }


    public boolean isRecallQualifications() {
        return isRecallQualifications;
    }

    public void setRecallQualifications(boolean recallQualifications) {
        isRecallQualifications = recallQualifications;
    }

    public String getQualificationsMsg() {
        return qualificationsMsg;
    }

    public void setQualificationsMsg(String qualificationsMsg) {
        this.qualificationsMsg = qualificationsMsg;
    }

    public String getGetRecallUrlMsg() {
        return getRecallUrlMsg;
    }

    public void setGetRecallUrlMsg(String getRecallUrlMsg) {
        this.getRecallUrlMsg = getRecallUrlMsg;
    }

    public String getRecallUrl() {
        return recallUrl;
    }

    public void setRecallUrl(String recallUrl) {
        this.recallUrl = recallUrl;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public boolean isEnterGame() {
        return isEnterGame;
    }

    public void setEnterGame(boolean enterGame) {
        isEnterGame = enterGame;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActEndTime() {
        return actEndTime;
    }

    public void setActEndTime(String actEndTime) {
        this.actEndTime = actEndTime;
    }

    public boolean isRecallVersion (){
        boolean isExist = false;
        AssetManager am = YJState.get().getMainActivity().getResources().getAssets();
        InputStream inputStream = null;
        try {
            // AssetManager.open throws IOException when the asset is absent, so a missing file
            // lands in the catch and the method returns false.
            inputStream = am.open("recallConfig");
            if (inputStream != null) {
                isExist = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only when open succeeded; if open threw, inputStream is still
            // null.
            if (isExist) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

}
