/*
 * Holds one bill row for a list: serial code, plate number, amount, charge time, paid code, road
 * and station. These are plain getters and setters with no logic.
 */
package com.solranex.ehighway.vo;

public class BillListItem {
    private String billSerialCode;
    private String carNumber;
    /**
     * chargeAmount is a String here, so it passes through as text and is never parsed as a number.
     */
    private String chargeAmount;
    /**
     * chargeTime is a primitive long and reads as 0 when unset.
     */
    private long chargeTime;
    /**
     * hasPay is an int code that reads as 0 when unset.
     */
    private int hasPay;
    private String roadName;
    private String stationName;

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

    public String getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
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

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
