/*
 * Holds the user data returned by login or registration: user code, token and mobile number.
 * AppTestBase.signIn fills one and stores it through SharePreUtil.setUserInfo to start tests
 * signed in.
 */
package com.solranex.ehighway.vo;

/**
 * 登录/注册返回的用户信息
 */
public class LoginVO {
    private String userCode;
    private String token;
    private String mobile;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
