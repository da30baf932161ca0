package com.yj.led.bean.location_date;

import java.io.Serializable;
import java.util.List;

/**
 * A saved combination template: its template type, program id and the text regions in order.
 */
public class TemplateLocationBean implements Serializable {
    private int type;
    private Integer pro_id;
    private List<TextLocationBean> textList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getPro_id() {
        return pro_id;
    }

    public void setPro_id(Integer pro_id) {
        this.pro_id = pro_id;
    }

    public List<TextLocationBean> getTextList() {
        return textList;
    }

    public void setTextList(List<TextLocationBean> textList) {
        this.textList = textList;
    }
}
