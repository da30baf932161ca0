/*
 * Root of the command beans; toJson is package-private and returns null unless a subclass
 * overrides it.
 */
package com.yj.led.bean.cmd;

public abstract class Base {
    Object toJson() {
        return null;
    }
}
