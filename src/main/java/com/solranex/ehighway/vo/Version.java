/*
 * Holds an update-check answer: the version name, whether an update exists, the dialog's title and
 * description, the update type, and the APK download path.
 */
package com.solranex.ehighway.vo;

/**
 * 版本信息：updateType 1 为强制更新，isUpdate 1 表示有新版本
 */
public class Version {
    /**
     * UpdateTest expects "1.1" to be offered over an installed "1.0.0". Versions must be ordered
     * part by part, not by joined digits.
     */
    private String version;
    private int isUpdate;
    private String title;
    private String description;
    /**
     * Value 1 means a forced update. UpdateTest expects that dialog's close button to be invisible
     * and the dialog not cancelable.
     */
    private int updateType;
    /**
     * UpdateTest expects confirming the dialog to enqueue exactly one DownloadManager request for
     * the APK at this path.
     */
    private String downloadPath;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
