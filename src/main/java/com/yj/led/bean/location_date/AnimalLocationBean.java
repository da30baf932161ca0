/*
 * Holds a loop count, a GIF path string and an optional Integer pri_id as a mutable Serializable
 * value, set through a constructor or the setters.
 */
package com.yj.led.bean.location_date;

import java.io.Serializable;

public class AnimalLocationBean implements Serializable{
    private int play_loop=1;
    private String gif_path;
    private Integer pri_id;
    /**
     * Leaves pri_id null, so callers of getPri_id must handle a missing id.
     */
    public AnimalLocationBean(int play_loop, String gif_path) {
        this.play_loop = play_loop;
        this.gif_path = gif_path;
    }

    /**
     * pri_id is boxed, so null is accepted here as well.
     */
    public AnimalLocationBean(int play_loop, String gif_path, Integer pri_id) {
        this.play_loop = play_loop;
        this.gif_path = gif_path;
        this.pri_id = pri_id;
    }

    public int getPlay_loop() {
        return play_loop;
    }

    public void setPlay_loop(int play_loop) {
        this.play_loop = play_loop;
    }

    public String getGif_path() {
        return gif_path;
    }

    public void setGif_path(String gif_path) {
        this.gif_path = gif_path;
    }

    public Integer getPri_id() { return pri_id; }

    public void setPri_id(Integer pri_id) { this.pri_id = pri_id; }

}
