/*
 * Bean for one charge order that holds only its amount, on top of the inherited id and date.
 */
package com.valteria.courier.model;

/**
 * 充值订单
 */
public class MessageOrder extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private Double money;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
