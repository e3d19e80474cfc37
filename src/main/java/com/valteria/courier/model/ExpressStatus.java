/*
 * Bean that pairs a numeric express status with the text to show for it.
 */
package com.valteria.courier.model;

/**
 * 快递状态及其显示文字
 */
public class ExpressStatus extends BaseModel
{
    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so a missing status reads as 0.
     */
    private int status;
    private String statusStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
