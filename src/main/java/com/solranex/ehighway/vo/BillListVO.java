/*
 * Wraps the list of BillListItem for one bill list.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class BillListVO {

    /**
     * billList stays null until setBillList is called, so callers must check before iterating.
     */
    private ArrayList<BillListItem> billList;

    public ArrayList<BillListItem> getBillList() {
        return billList;
    }

    public void setBillList(ArrayList<BillListItem> billList) {
        this.billList = billList;
    }
}
