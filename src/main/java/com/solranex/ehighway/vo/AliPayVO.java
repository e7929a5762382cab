/*
 * Carries a single value, the Alipay signed order string, with its getter and setter.
 */
package com.solranex.ehighway.vo;

/**
 * 支付宝支付的订单信息
 */
public class AliPayVO {
    private String alipaySign;

    public String getAlipaySign() {
        return alipaySign;
    }

    public void setAlipaySign(String alipaySign) {
        this.alipaySign = alipaySign;
    }
}
