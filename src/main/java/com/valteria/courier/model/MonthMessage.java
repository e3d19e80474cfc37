/*
 * Holds three monthly counts read from the "content" object of the reply handled in
 * MonthMessageFragment; fastjson fills them through these setters by matching property names.
 */
package com.valteria.courier.model;

public class MonthMessage extends BaseModel
{

    private static final long serialVersionUID = 4483917269639371393L;
    /**
     * Boxed Integer, so a count missing from the JSON stays null rather than 0.
     */
    private Integer firstMessages;
    private Integer secondMessages;
    private Integer thirdMessages;

    public Integer getFirstMessages() {
        return firstMessages;
    }

    public void setFirstMessages(Integer firstMessages) {
        this.firstMessages = firstMessages;
    }

    public Integer getSecondMessages() {
        return secondMessages;
    }

    public void setSecondMessages(Integer secondMessages) {
        this.secondMessages = secondMessages;
    }

    public Integer getThirdMessages() {
        return thirdMessages;
    }

    public void setThirdMessages(Integer thirdMessages) {
        this.thirdMessages = thirdMessages;
    }
}
