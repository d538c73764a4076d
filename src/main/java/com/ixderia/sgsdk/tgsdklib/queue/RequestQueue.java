/*
 * A process-wide, thread-safe FIFO of CurlRequest objects. add appends at the tail and poll
 * removes the head, returning null when the queue is empty, so a drain loops until it gets null.
 */
package com.ixderia.sgsdk.tgsdklib.queue;

import com.ixderia.sgsdk.tgsdklib.request.CurlRequest;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 失败的必达计数器请求队列,先进先出
 * 
 */
public class RequestQueue {
	private static final RequestQueue instance = new RequestQueue();

	private final ConcurrentLinkedQueue<CurlRequest> requests = new ConcurrentLinkedQueue<CurlRequest>();

	public static RequestQueue getInstance() {
		return instance;
	}

	public void add(CurlRequest request) {
		requests.add(request);
	}

	/**
	 * 取出最早的请求,队列为空时返回null
	 */
	public CurlRequest poll() {
		return requests.poll();
	}
}
