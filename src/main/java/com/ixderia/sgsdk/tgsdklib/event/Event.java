package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 
 * SDK事件基类,由EventDispatcher派发
 * 
 */
public abstract class Event {
}
