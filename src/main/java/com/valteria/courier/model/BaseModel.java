/*
 * Base bean that gives every model an id and a creation date. Each subclass declares its own
 * serialVersionUID of 1 for Java serialization.
 */
package com.valteria.courier.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体基类
 */
public class BaseModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;
    private Date createDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
