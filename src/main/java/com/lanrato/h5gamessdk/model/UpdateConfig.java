/*
 * Plain holder for one app-update offer: an id, a display message, a download URL, the target
 * version, and two int modes. A new instance uses UPDATE_TYPE_INNER for downloadWay and
 * UPDATE_TYPE_FORCE for updateType until the setters change them.
 */
package com.lanrato.h5gamessdk.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class UpdateConfig {
    /**
     * With SOURCE retention and no elements, UpdateType is dropped at compile time. It only marks
     * fields, parameters and methods and does not limit which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    public @interface UpdateType {
    }

    //更新方式
    public static final int UPDATE_TYPE_OPTIONAL = 0;
    /**
     * UPDATE_TYPE_FORCE and UPDATE_TYPE_INNER both equal 1 but belong to different fields,
     * updateType and downloadWay, so the number alone does not tell which group it came from.
     */
    public static final int UPDATE_TYPE_FORCE = 1;
    public static final int UPDATE_TYPE_OUT = 2;

    //下载方式
    public static final int UPDATE_TYPE_INNER = 1;//inner
    private String updateId;
    private String updateMsg;//展示的版本信息
    private String updateUrl;//更新路径
    private String updateVersion; //新版本的版本号
    private int downloadWay = UPDATE_TYPE_INNER; //下载方式
    private int updateType = UPDATE_TYPE_FORCE; //更新方式：0可选更新  1强制更新

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getDownloadWay() {
        return downloadWay;
    }

    public void setDownloadWay(int downloadWay) {
        this.downloadWay = downloadWay;
    }

    @UpdateType
    public int getUpdateType() {
        return updateType;
    }

    /**
     * Stores any int unchanged, including UPDATE_TYPE_OUT (2), with no range check.
     */
    public void setUpdateType(@UpdateType int updateType) {
        this.updateType = updateType;
    }
}
