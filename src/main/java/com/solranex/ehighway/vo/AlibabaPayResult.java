/*
 * Pulls the resultStatus value out of a raw Alipay result string. The value stays null when the
 * input is null or empty, or when no part matches.
 */
package com.solranex.ehighway.vo;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}，9000 表示支付成功
 */
public class AlibabaPayResult {
    private String resultStatus;

    public AlibabaPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // "resultStatus={9000};memo={}" yields "9000". If several parts match, the last one wins.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
