/*
 * Holds one message for display: title, content, creation time, a type, and two jump targets whose
 * use depends on the type.
 */
package com.solranex.ehighway.vo;

/**
 * 消息：messageType 1 网页，2 账单，3 车辆
 */
public class MessageItem {
    private String messageTitle;
    private String messageContent;
    /**
     * A long field, so it reads as 0 when never set.
     */
    private long createTime;
    /**
     * The class comment numbers the types 1 web page, 2 bill, 3 vehicle. PushTest's push payloads
     * use the same numbering in actionType, with the same jumpUrl and jumpCode keys.
     */
    private int messageType;
    /**
     * The address for the web-page type. A push with actionType 1 opens WebActivity with this
     * value as the url extra.
     */
    private String jumpUrl;
    /**
     * The code for the bill type. In push payloads it reaches BillDetailActivity as the bill_code
     * extra.
     */
    private String jumpCode;

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getJumpCode() {
        return jumpCode;
    }

    public void setJumpCode(String jumpCode) {
        this.jumpCode = jumpCode;
    }
}
