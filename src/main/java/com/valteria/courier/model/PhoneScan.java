/*
 * Bean for one scanned parcel: mobile, pickup code and express number. CameraView creates these
 * with only mobile filled in, so code and expressno stay null.
 */
package com.valteria.courier.model;

/**
 * 一条扫描记录：手机号、取件码、快递单号
 */
public class PhoneScan extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String mobile;
    private String code;
    private String expressno;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpressno() {
        return expressno;
    }

    public void setExpressno(String expressno) {
        this.expressno = expressno;
    }
}
