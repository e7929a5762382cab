/*
 * Holds one vehicle record: code, plate, owner, review state, fail reason, driving-licence page
 * strings and alert flag. It implements Serializable so it can be passed as a serialized extra.
 * Every field is a String or an int, so default serialization covers all of it. No
 * serialVersionUID is declared, so the JVM computes one from the class's shape, and adding or
 * removing a field breaks reading older serialized copies.
 */
package com.solranex.ehighway.vo;

import java.io.Serializable;

public class CarInfoItem implements Serializable {
	private String vehicleCode;
	/**
	 * userStatus, reviewStatus and showAlert are int codes that read as 0 when unset.
	 */
	private int userStatus;
	private String plateNumber;
	private int reviewStatus;
	/**
	 * The two licence-page fields are opaque strings; this class neither loads nor checks them.
	 */
	private String drivingLicenseMainPage;
	private String drivingLicenseSecondPage;
	private String failReason;
	private String ownerName;
	private int showAlert;

	public String getVehicleCode() {
		return vehicleCode;
	}

	public void setVehicleCode(String vehicleCode) {
		this.vehicleCode = vehicleCode;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getDrivingLicenseMainPage() {
		return drivingLicenseMainPage;
	}

	public void setDrivingLicenseMainPage(String drivingLicenseMainPage) {
		this.drivingLicenseMainPage = drivingLicenseMainPage;
	}

	public String getDrivingLicenseSecondPage() {
		return drivingLicenseSecondPage;
	}

	public void setDrivingLicenseSecondPage(String drivingLicenseSecondPage) {
		this.drivingLicenseSecondPage = drivingLicenseSecondPage;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getShowAlert() {
		return showAlert;
	}

	public void setShowAlert(int showAlert) {
		this.showAlert = showAlert;
	}
}
