/*
 * Carries a text, a school id and a checked flag; the flag is a primitive, so it defaults to
 * false.
 */
package com.valteria.courier.model;

public class PushModel2 extends BaseModel
{
    private static final long serialVersionUID = 8942272022804884571L;

    private String content;
    private Long schoolid;
    private boolean isChecked;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(Long schoolid) {
        this.schoolid = schoolid;
    }

    /**
     * The getter isChecked and the setter setChecked form a bean property named checked, not
     * isChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
