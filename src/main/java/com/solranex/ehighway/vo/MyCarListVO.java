/*
 * Wraps a list of CarInfoItem; carList is null until setCarList is called.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class MyCarListVO {
	private ArrayList<CarInfoItem> carList;

	public ArrayList<CarInfoItem> getCarList() {
		return carList;
	}

	public void setCarList(ArrayList<CarInfoItem> carList) {
		this.carList = carList;
	}
}
