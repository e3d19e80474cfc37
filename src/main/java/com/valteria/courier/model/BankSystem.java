/*
 * Account bean with a balance, a remaining message count and the owning Admin.
 */
package com.valteria.courier.model;

/**
 * 账户：余额和剩余短信条数
 */
public class BankSystem extends BaseModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed types, so a value absent from the data stays null instead of becoming 0.
     */
    private Double money;
    private Integer messages;
    private Admin admin;

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Integer getMessages() {
        return messages;
    }

    public void setMessages(Integer messages) {
        this.messages = messages;
    }

    public Admin getAdmin() {
        return admin;
    }

    public void setAdmin(Admin admin) {
        this.admin = admin;
    }
}
