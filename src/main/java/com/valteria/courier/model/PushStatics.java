/*
 * Holds a list of date strings and two integer series. The setters store the lists as given, and
 * nothing keeps the three the same length or non-null, so readers must not assume that they line
 * up.
 */
package com.valteria.courier.model;

import java.util.List;

public class PushStatics extends BaseModel
{

    private static final long serialVersionUID = 4953018824693178714L;
    private List<String> dates;
    private List<Integer> messagePushs;
    private List<Integer> wechatPushs;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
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
}
