// Stand-in for the Umeng push SDK (UMessage): one push message.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    /** The sender's custom content (the app reads JSON from it). */
    public String custom;
    /** What a click does: "go_custom" calls dealWithCustomAction, anything else opens the app. */
    public String after_open;
}
