/*
 * Wraps a list of MessageItem; notificationList is null until set, so callers must check before
 * iterating.
 */
package com.solranex.ehighway.vo;

import java.util.ArrayList;

public class MessageListVO
{
    private ArrayList<MessageItem> notificationList;

    public ArrayList<MessageItem> getNotificationList()
    {
        return notificationList;
    }

    public void setNotificationList(ArrayList<MessageItem> notificationList)
    {
        this.notificationList = notificationList;
    }
}
