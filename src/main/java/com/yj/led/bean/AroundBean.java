package com.yj.led.bean;

/**
 * One border ("around") choice: a drawable id, a string id for its label, and whether it is picked.
 */
public class AroundBean {
    private int res;
    private int text;
    private boolean select;

    public AroundBean(int res, int text, boolean select) {
        this.res = res;
        this.text = text;
        this.select = select;
    }

    public int getRes() {
        return res;
    }

    public int getText() {
        return text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
