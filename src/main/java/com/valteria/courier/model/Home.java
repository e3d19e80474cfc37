/*
 * Groups several nested models with four plain lists into one data holder. It has no logic beyond
 * getter/setter pairs, so callers and JSON mappers fill and read it only through those. Nothing
 * checks that any field is set or that the lists match in length, so each may be null or differ in
 * size.
 */
package com.valteria.courier.model;

import java.util.List;

public class Home extends BaseModel
{


    /**
     * When instances go through Java serialization, this value must match on both sides; changing
     * it makes data written with the old value unreadable.
     */
    private static final long serialVersionUID = 4629065736932455362L;

    private Admin admin;
    private AppInfo appInfo;
    private BankSystem bankSystem;
    private PushStatics pushStatics;
    private WareStatics wareStatics;

    /**
     * These two series share their names with fields of PushStatics, but nothing here links the
     * two classes' values.
     */
    private List<Integer> wechatPushs;
    private List<Integer> messagePushs;

    private List<String> days;
    private List<Integer> warePushs;

    public PushStatics getPushStatics() {
        return pushStatics;
    }

    public void setPushStatics(PushStatics pushStatics) {
        this.pushStatics = pushStatics;
    }

    public WareStatics getWareStatics() {
        return wareStatics;
    }

    public void setWareStatics(WareStatics wareStatics) {
        this.wareStatics = wareStatics;
    }

    public List<Integer> getWechatPushs() {
        return wechatPushs;
    }

    public void setWechatPushs(List<Integer> wechatPushs) {
        this.wechatPushs = wechatPushs;
    }

    public List<Integer> getMessagePushs() {
        return messagePushs;
    }

    public void setMessagePushs(List<Integer> messagePushs) {
        this.messagePushs = messagePushs;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public BankSystem getBankSystem() {
        return bankSystem;
    }

    public void setBankSystem(BankSystem bankSystem) {
        this.bankSystem = bankSystem;
    }

    public List<Integer> getWarePushs() {
        return warePushs;
    }

    public void setWarePushs(List<Integer> warePushs) {
        this.warePushs = warePushs;
    }

    public Admin getAdmin() {
        return admin;
    }

    public void setAdmin(Admin admin) {
        this.admin = admin;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
