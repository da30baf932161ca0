/*
 * Defines int codes for event messages, numbered in sequence from 0x06001. Each value is distinct,
 * so a handler can switch on them to tell apart clearing, light updates, scanning, common commands
 * and disconnects.
 */
package com.yj.led.eventBus;

public class EventTag {
    public static final int CLEAN_SHOW = 0x06001;
    public static final int UPDATE_LIGHT=0x06002;
    public static final int UPDATE_LIGHT_SUCCESS=0x06003;
    public static final int GO_SCAN=0x06004;
    public static final int SHOW_HOME=0x06005;
    public static final int GO_TO_SCAN=0x06006;
    public static final int SEND_COMMON_CMD=0x06007;//发送查询命令或哪种命令
    public static final int SEND_COMMON_CMD_SUCCESS=0x06008;//是否发送成功
    public static final int DISCONNECT=0x06009;//断开连接
}
