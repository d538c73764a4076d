package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 心跳事件
 */
public class HeartbeatEvent extends Event {
}
