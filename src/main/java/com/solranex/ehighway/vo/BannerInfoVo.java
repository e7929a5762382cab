/*
 * Holds a list of BannerItem; it starts as an empty list, so getDataList is non-null unless null
 * is passed to setDataList.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class BannerInfoVo {
	private ArrayList<BannerItem> dataList = new ArrayList<BannerItem>();

	public ArrayList<BannerItem> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<BannerItem> dataList) {
		this.dataList = dataList;
	}
	
}
