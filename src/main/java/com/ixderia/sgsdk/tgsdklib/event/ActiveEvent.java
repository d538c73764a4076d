package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 激活事件
 */
public class ActiveEvent extends Event {
}
