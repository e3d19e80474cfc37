/*
 * Holds a list of date strings, a list of description strings and an integer series. The setters
 * store the lists as given, and no length or null rule is enforced, so each may be null or differ
 * in size.
 */
package com.valteria.courier.model;

import java.util.List;

public class WareStatics extends BaseModel
{

    private static final long serialVersionUID = 7099562348804322198L;
    private List<String> dates;
    private List<String> wareDescs;
    private List<Integer> waresExpresses;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public List<String> getWareDescs() {
        return wareDescs;
    }

    public void setWareDescs(List<String> wareDescs) {
        this.wareDescs = wareDescs;
    }

    public List<Integer> getWaresExpresses() {
        return waresExpresses;
    }

    public void setWaresExpresses(List<Integer> waresExpresses) {
        this.waresExpresses = waresExpresses;
    }
}
