/*
 * Declares one method that takes an integer percentage from its caller.
 */
package com.yj.led.versionupdate;

public interface Callback {
    void callback(int percent);
}
