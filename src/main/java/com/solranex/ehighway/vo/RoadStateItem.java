/*
 * Holds one road-state entry: id, road name, status text, content in plain and HTML form, and two
 * timestamps. These are plain getters and setters with no logic.
 */
package com.solranex.ehighway.vo;

public class RoadStateItem {

    /**
     * createTime, id and roadUpdateTime are primitive longs and read as 0 when unset.
     */
    private long createTime;
    private long id;
    private String roadContent;
    /**
     * roadContentHtml is a separate string from roadContent; this class does not convert between
     * them.
     */
    private String roadContentHtml;
    private String roadName;
    /**
     * roadStatus is a String, not a numeric code, so comparisons on it are by text.
     */
    private String roadStatus;
    private long roadUpdateTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRoadContent() {
        return roadContent;
    }

    public void setRoadContent(String roadContent) {
        this.roadContent = roadContent;
    }

    public String getRoadContentHtml() {
        return roadContentHtml;
    }

    public void setRoadContentHtml(String roadContentHtml) {
        this.roadContentHtml = roadContentHtml;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getRoadStatus() {
        return roadStatus;
    }

    public void setRoadStatus(String roadStatus) {
        this.roadStatus = roadStatus;
    }

    public long getRoadUpdateTime() {
        return roadUpdateTime;
    }

    public void setRoadUpdateTime(long roadUpdateTime) {
        this.roadUpdateTime = roadUpdateTime;
    }


}
