package com.quadebex.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of worker threads that run the queued request handlers; requests beyond the pool size wait in the queue.
 * {@link #add} never blocks. Workers left idle for the timeout (ms) end and are made again on demand.
 */
public class RequestQueue {
	private final ThreadPoolExecutor pool;

	public RequestQueue(int poolSize, long timeout) {
		pool = new ThreadPoolExecutor(poolSize, poolSize, Math.max(1L, timeout), TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
	}

	public void add(Runnable handler) {
		pool.execute(handler);
	}
}
