/*
 * Carries an operation result: a numeric state, a tip text and an isFirst value.
 */
package com.solranex.ehighway.vo;

/**
 * 操作结果：state 为 0 表示成功
 */
public class ReturnStateVO {
    /**
     * 0 means success, so a state that was never set also reads as the success value.
     */
    private int state;
    private String tip;
    /**
     * Stored as an int, not a boolean, so any value passes through unchanged.
     */
    private int isFirst;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }
}
