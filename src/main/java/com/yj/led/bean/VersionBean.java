package com.yj.led.bean;

/**
 * Answer of api/device/get_app_file: newest app version, error 0 = ok, is_update, APK path.
 */
public class VersionBean {
    private String version;
    private int error;
    private boolean is_update;
    private String path;

    public String getVersion() {
        return version;
    }

    public int getError() {
        return error;
    }

    public boolean isIs_update() {
        return is_update;
    }

    public String getPath() {
        return path;
    }
}
