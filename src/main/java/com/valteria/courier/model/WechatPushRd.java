/*
 * Describes one push record as PushFragment receives it: fastjson maps each element of the reply's
 * "content" array onto these properties. The class also declares three groups of int constants,
 * but none of its own methods reads them. All three groups reuse the values 0 and 1, so a value
 * means something only next to the field it is compared with.
 */
package com.valteria.courier.model;

public class WechatPushRd extends BaseModel
{
    private static final long serialVersionUID = 4990261138817263673L;
    public static final int WECHAT_TYPE = 0;
    public static final int MESSAGE_TYPE = 1;//短信推送
    public static final int LOST_TYPE = 2;

    public static final int EXTRACT_STATUS = 1;//短信取件通知
   public static final int ARRIVE_STATUS = 0;
    public static final int REFUSE_STATUS = 2;
    public static final int BACK_STATUS = 3;
    public static final int REMARK_STATUS = 4;



    /**
     * This pair reuses 0 and 1, the same numbers as WECHAT_TYPE and MESSAGE_TYPE.
     */
    public static final int WECHAT_PUSH=0;//默认推送方式
    public static final int MESSAGE_push = 1;

    /**
     * The wrapper-typed fields below stay null when the reply omits their key, so unboxing them
     * without a null check throws NullPointerException.
     */
    private String pushSer;//推送id
    private String mobile;
    private String pushModel;
    private String pushMessage;//推送的消息
    private String failReason;//失败原因
    /**
     * Exposed through getIsSuccess and setIsSuccess, which give the bean property the name
     * isSuccess.
     */
    private Boolean isSuccess ;
    private Integer type ;
    private Long schoolId;
    private Integer expressStatus;
    private ExpressCompany expressCompany;
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPushSer() {
        return pushSer;
    }

    public void setPushSer(String pushSer) {
        this.pushSer = pushSer;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPushModel() {
        return pushModel;
    }

    public void setPushModel(String pushModel) {
        this.pushModel = pushModel;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getPushMessage()
    {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage)
    {
        this.pushMessage = pushMessage;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(Integer expressStatus) {
        this.expressStatus = expressStatus;
    }

    public ExpressCompany getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(ExpressCompany expressCompany) {
        this.expressCompany = expressCompany;
    }
}
