/*
 * Holds the logged-in station account and also serves as the shape of the login response, so code
 * and msg sit beside username, station type and token. LoginUtil stores it under
 * "LOGIN_DATA_USER".
 */
package com.valteria.courier.model;

/**
 * 登录的站点账号；登录响应也按它解析 code 和 msg
 */
public class Admin extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String username;
    private Integer stationType;
    /**
     * When it is non-null, HttpUtils.doPost adds this as the "token" form field on every request.
     */
    private String token;
    private String code;
    private String msg;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getStationType() {
        return stationType;
    }

    public void setStationType(Integer stationType) {
        this.stationType = stationType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
