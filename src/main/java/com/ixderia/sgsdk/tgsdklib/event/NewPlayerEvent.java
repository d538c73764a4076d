package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 新用户事件
 */
public class NewPlayerEvent extends Event {
}
