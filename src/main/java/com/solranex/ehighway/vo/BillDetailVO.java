/*
 * Holds one bill's detail fields in a mutable bean with plain getters and setters. None of them
 * validates or derives anything, so unset numbers stay 0 and unset strings stay null.
 */
package com.solranex.ehighway.vo;

public class BillDetailVO {
    private String billSerialCode;
    private String paySerialCode;
    private String carNumber;
    /**
     * chargeAmount, interestAmount and reducePay are doubles here, while BillListItem keeps
     * chargeAmount as a String; double arithmetic on money can show rounding error.
     */
    private double chargeAmount;
    /**
     * chargeTime and payTime are primitive longs, so an absent value reads as 0, not null.
     */
    private long chargeTime;
    /**
     * hasPay and payWay are int codes that read as 0 when unset; their meanings are not defined in
     * this class.
     */
    private int hasPay;
    private double interestAmount;
    private long payTime;
    private int payWay;
    private double reducePay;
    /**
     * The property is spelled rodeName in the field and its accessors, while BillListItem uses
     * roadName; renaming either changes the bean property name.
     */
    private String rodeName;
    private String stationName;
    /**
     * remainTime's accessors assign without this, because the setter's parameter is named time and
     * does not shadow the field.
     */
    private long remainTime;

    public long getRemainTime()
    {
        return remainTime;
    }

    public void setRemainTime(long time)
    {
        remainTime = time;
    }

    public String getPaySerialCode() {
        return paySerialCode;
    }

    public void setPaySerialCode(String paySerialCode) {
        this.paySerialCode = paySerialCode;
    }

    public String getBillSerialCode() {
        return billSerialCode;
    }

    public void setBillSerialCode(String billSerialCode) {
        this.billSerialCode = billSerialCode;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public double getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public int getHasPay() {
        return hasPay;
    }

    public void setHasPay(int hasPay) {
        this.hasPay = hasPay;
    }

    public double getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(double interestAmount) {
        this.interestAmount = interestAmount;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public double getReducePay() {
        return reducePay;
    }

    public void setReducePay(double reducePay) {
        this.reducePay = reducePay;
    }

    public String getRodeName() {
        return rodeName;
    }

    public void setRodeName(String rodeName) {
        this.rodeName = rodeName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
