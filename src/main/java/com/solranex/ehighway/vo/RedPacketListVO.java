/*
 * Wraps a list of RedPacketListItem; redPacketList is null until setRedPacketList is called, so
 * callers must check before iterating.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class RedPacketListVO {

    private ArrayList<RedPacketListItem> redPacketList;

    public ArrayList<RedPacketListItem> getRedPacketList() {
        return redPacketList;
    }

    public void setRedPacketList(ArrayList<RedPacketListItem> redPacketList) {
        this.redPacketList = redPacketList;
    }
}
