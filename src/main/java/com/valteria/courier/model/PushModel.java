/*
 * Bean for one push template: courier name and description, an end time kept as a String, a
 * receiving address, a mobile and a template type.
 */
package com.valteria.courier.model;

/**
 * 推送模板（0 微信 1 短信 2 未取件）
 */
public class PushModel extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String expressName;
    private String expressDesc;
    private String endTime;
    private String acceptAddress;
    private String mobile;
    /**
     * Boxed, so an unset type is null and matches none of the listed values.
     */
    private Integer type;

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressDesc() {
        return expressDesc;
    }

    public void setExpressDesc(String expressDesc) {
        this.expressDesc = expressDesc;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAcceptAddress() {
        return acceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.acceptAddress = acceptAddress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
