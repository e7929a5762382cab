/*
 * Holds one red packet record: identity, creator, name, amount, description, validity window,
 * status flags, remark, and a relation code, send channel and used flag. These are plain getters
 * and setters with no checks.
 */
package com.solranex.ehighway.vo;

public class RedPacketListItem {

    private String packetCode;
    /**
     * createTime, effectiveStartTime and effectiveEndTime are boxed Long, so an absent value is
     * null; unboxing a null getter result into a long throws NullPointerException.
     */
    private Long createTime;
    /**
     * giveOutScope is an int code that reads as 0 when unset.
     */
    private int giveOutScope;
    private String createUserCode;
    private String packetName;
    /**
     * packetMoney is a double, so sums of amounts can show floating-point rounding.
     */
    private double packetMoney;
    private String packetDes;
    private Long effectiveStartTime;
    private Long effectiveEndTime;
    /**
     * isDelete and packetStatus are int codes that read as 0 when unset.
     */
    private int isDelete;
    private int packetStatus;
    private String remark;

    /**
     * relationCode, sendChannel and isUsed sit apart from the fields above but are handled the
     * same way.
     */
    private String relationCode;
    private int sendChannel;
    /**
     * isUsed is an int code that reads as 0 when unset.
     */
    private int isUsed;

    public String getRelationCode() {
        return relationCode;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public String getPacketCode() {
        return packetCode;
    }

    public void setPacketCode(String packetCode) {
        this.packetCode = packetCode;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getGiveOutScope() {
        return giveOutScope;
    }

    public void setGiveOutScope(int giveOutScope) {
        this.giveOutScope = giveOutScope;
    }

    public String getCreateUserCode() {
        return createUserCode;
    }

    public void setCreateUserCode(String createUserCode) {
        this.createUserCode = createUserCode;
    }

    public String getPacketName() {
        return packetName;
    }

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    public double getPacketMoney() {
        return packetMoney;
    }

    public void setPacketMoney(double packetMoney) {
        this.packetMoney = packetMoney;
    }

    public String getPacketDes() {
        return packetDes;
    }

    public void setPacketDes(String packetDes) {
        this.packetDes = packetDes;
    }

    public Long getEffectiveStartTime() {
        return effectiveStartTime;
    }

    public void setEffectiveStartTime(Long effectiveStartTime) {
        this.effectiveStartTime = effectiveStartTime;
    }

    public Long getEffectiveEndTime() {
        return effectiveEndTime;
    }

    public void setEffectiveEndTime(Long effectiveEndTime) {
        this.effectiveEndTime = effectiveEndTime;
    }

    public int getPacketStatus() {
        return packetStatus;
    }

    public void setPacketStatus(int packetStatus) {
        this.packetStatus = packetStatus;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSendChannel() {
        return sendChannel;
    }

    public void setSendChannel(int sendChannel) {
        this.sendChannel = sendChannel;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }
}
