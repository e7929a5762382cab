/*
 * Holds one home banner: the image to display and the jump address. Each is a plain string with a
 * getter and setter.
 */
package com.solranex.ehighway.vo;

/**
 * 首页 banner 图
 */
public class BannerItem {
    private String imageUrl;
    private String jumpUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
