/*
 * Receives each Event dispatched by EventDispatcher, on the dispatching thread.
 */
package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 
 * SDK事件监听
 * 
 */
public interface EventListener {
	void onEvent(Event event);
}
