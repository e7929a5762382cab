/*
 * Mutable record for one device image: file path, album name and a selection flag.
 */
package com.solranex.ehighway.model;

/**
 * 本地图片及其所在相册
 */
public class ImageItem {
    private String path;
    private String bucketName;
    /**
     * Selection flag, false by default; ChooseSinglePicActivity sets only path and album name,
     * never this flag.
     */
    private boolean check;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
