package com.yj.led.bean;

/**
 * One background or material tile. res is an asset path, a file path or an http URL; name and
 * category stay null with the three-argument constructor.
 */
public class TextBackgroundBean {
    private boolean select;
    private boolean gif;
    private String res;
    private String name;
    private String category;

    public TextBackgroundBean(boolean select, boolean gif, String res) {
        this.select = select;
        this.gif = gif;
        this.res = res;
    }

    public TextBackgroundBean(boolean select, boolean gif, String res, String name, String category) {
        this(select, gif, res);
        this.name = name;
        this.category = category;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isGif() {
        return gif;
    }

    public String getRes() {
        return res;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
