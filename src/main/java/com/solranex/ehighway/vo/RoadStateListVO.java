/*
 * Wraps a list of RoadStateItem; rows starts as an empty list, so getRows is non-null unless null
 * is passed to setRows.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class RoadStateListVO {
    private ArrayList<RoadStateItem> rows = new ArrayList<RoadStateItem>();

    public ArrayList<RoadStateItem> getRows() {
        return rows;
    }

    public void setRows(ArrayList<RoadStateItem> rows) {
        this.rows = rows;
    }
}
