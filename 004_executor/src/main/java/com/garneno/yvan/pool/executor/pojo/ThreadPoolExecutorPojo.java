/*
 * Pairs a pool name with the ThreadPoolExecutor stored under it in ThreadPoolManager. It either
 * builds a new executor from raw parameters or adopts one made elsewhere, keeping it only when it
 * is a ThreadPoolExecutor.
 */
package com.garneno.yvan.pool.executor.pojo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorPojo {

	private String name;
	private ThreadPoolExecutor threadPoolExecutor;
	
	public ThreadPoolExecutorPojo(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,String name) {
		this.threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,unit, workQueue);
		this.name = name;
	}
	
	/**
	 * Any other ExecutorService leaves threadPoolExecutor null, and getThreadPoolExecutor then
	 * returns null.
	 */
	public ThreadPoolExecutorPojo(ExecutorService executorService,String name) {
		if (executorService instanceof ThreadPoolExecutor)
			this.threadPoolExecutor = (ThreadPoolExecutor) executorService;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Changes only this wrapper's name, not the key under which ThreadPoolManager stores it.
	 */
	public void setNmae(String name) {
		this.name = name;
	}
	
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}
}
