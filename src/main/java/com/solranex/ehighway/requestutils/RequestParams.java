/*
 * Ordered string map of request parameters, seeded with the signed-in user's token and userCode
 * and then extended by callers.
 */
package com.solranex.ehighway.requestutils;

import android.content.Context;

import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.vo.LoginVO;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，默认带上当前用户的 token 和 userCode
 */
public class RequestParams {
    /**
     * Insertion order is kept, so token and userCode always come first and later keys follow in
     * the order they were added.
     */
    private Map<String, String> map = new LinkedHashMap<>();

    public RequestParams(Context context) {
        LoginVO user = SharePreUtil.getUserInfo(context);
        map.put("token", user.getToken());
        map.put("userCode", user.getUserCode());
    }

    public void add(String key, Object value) {
        // Values are stringified, so 5 becomes "5" and null becomes "null"; adding an existing key
        // replaces its value but keeps its position.
        map.put(key, String.valueOf(value));
    }

    public Map<String, String> getMap() {
        return map;
    }
}
