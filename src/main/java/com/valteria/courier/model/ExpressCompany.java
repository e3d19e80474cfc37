/*
 * Bean that holds one courier company name in express.
 */
package com.valteria.courier.model;

public class ExpressCompany extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String express;

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }
}
