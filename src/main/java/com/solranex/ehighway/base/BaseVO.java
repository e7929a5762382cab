/*
 * Plain holder for the outer envelope of a backend response, with getters and setters only and no
 * parsing or checks.
 */
package com.solranex.ehighway.base;

/**
 * 后台返回的外层数据：returnCode 为 0 表示成功，body 是业务数据的 json 文本
 */
public class BaseVO {
    /**
     * An unset int defaults to 0, which by the class's own rule reads as success.
     */
    private int returnCode;
    private String returnTip;
    private String body;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnTip() {
        return returnTip;
    }

    public void setReturnTip(String returnTip) {
        this.returnTip = returnTip;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
