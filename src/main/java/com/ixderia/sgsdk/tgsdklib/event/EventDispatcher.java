/*
 * A process-wide singleton that passes each event to every listener, in the order added, on the
 * caller's thread. The copy-on-write list allows adds during a dispatch, and a listener added
 * twice receives each event twice.
 */
package com.ixderia.sgsdk.tgsdklib.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * 事件派发器,把事件交给游戏添加的每个监听
 * 
 */
public class EventDispatcher {
	private static final EventDispatcher instance = new EventDispatcher();

	private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

	public static EventDispatcher getInstance() {
		return instance;
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void dispatch(Event event) {
		for (EventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
}
