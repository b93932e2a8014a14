/*
 * Keeps a process-wide registry of JDK thread pools keyed by name, with at most one pool per name
 * and a cap on how many names it holds. Each set* method builds an executor, wraps it in a
 * ThreadPoolExecutorPojo and stores it. It returns the executor, or null when the name is taken or
 * the cap is reached. Callers then submit work by name, read totals summed over all registered
 * pools, and stop pools by name, which also drops their entries. Everything goes through the
 * single instance held in a static field, and most methods synchronize on it.
 */
package com.garneno.yvan.pool.executor.config;

import com.garneno.yvan.pool.executor.pojo.ThreadPoolExecutorPojo;
import com.garneno.yvan.pool.executor.util.ConfigMapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
* <p>Description: 对jdk线程池管理集合，每个名称只添加一个，名称已存在时不添加</p>
 */
public class ThreadPoolManager {

	/**
	 * Eagerly created when the class initializes; with the private constructor below it stays the
	 * only instance, and newInstance returns this same object on every call despite its name.
	 */
	private static ThreadPoolManager instance = new ThreadPoolManager();

	public static ThreadPoolManager newInstance() {
		return instance;
	}

	private ThreadPoolManager() {
	}
	
	/**
	 * Registry of name to pool; the overridden put enforces the cap, and MANAGER_POOL_SIZE is read
	 * at each put, after class initialization has finished.
	 */
	private Map<String, ThreadPoolExecutorPojo> poolmap = new HashMap<String,ThreadPoolExecutorPojo>() {
		private static final long serialVersionUID = 1L;

		@Override
		public ThreadPoolExecutorPojo put(String key, ThreadPoolExecutorPojo value) {
			// When the map already holds MANAGER_POOL_SIZE entries, nothing is stored and null is
			// returned; the set* methods detect this by re-checking containsKey after put. For
			// example, with the default 1000 and 1000 pools registered, a new name is dropped and
			// the caller gets null.
			if (this.size() < MANAGER_POOL_SIZE) {
				return super.put(key, value);
			}else {
				return null;
			}
		}
	};
	
	/*
	 * 默认1000个ThreadPoolExecutor  <String:key,ThreadPoolExecutorPojo:value>
	 */
	public static final int MANAGER_POOL_SIZE = ConfigMapUtil.getInt("yvan.thread-poll-manager.pollsize",1000);

	
	/**
	 * Builds a ThreadPoolExecutor from the given parameters; a name that is already registered is
	 * left untouched and null comes back instead of the existing pool.
	 */
	public synchronized ThreadPoolExecutor setThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	/**
	 * Goes through a fixed pool of one thread, which gives a ThreadPoolExecutor that the pojo can
	 * hold.
	 */
	public ExecutorService setNewSingleThreadExecutor(String poolname) {
		return setNewFixedThreadPool(1,poolname);
	}
	
	public ExecutorService setNewSingleThreadExecutor(ThreadFactory threadFactory,String poolname) {
		return setNewFixedThreadPool(1, threadFactory,poolname);
	}

	public synchronized ExecutorService setNewFixedThreadPool(int nThreads,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newFixedThreadPool(nThreads),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	public synchronized ExecutorService setNewFixedThreadPool(int nThreads, ThreadFactory threadFactory,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newFixedThreadPool(nThreads, threadFactory),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	/**
	 * Executors.newScheduledThreadPool returns a ScheduledThreadPoolExecutor, a ThreadPoolExecutor
	 * subclass, so the pojo keeps it and callers may cast the result to ScheduledExecutorService.
	 */
	public synchronized ExecutorService setNewScheduledThreadPool(int nThreads,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newScheduledThreadPool(nThreads),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	public synchronized ExecutorService setNewScheduledThreadPool(int nThreads, ThreadFactory threadFactory,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newScheduledThreadPool(nThreads, threadFactory),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	public synchronized ExecutorService setNewCachedThreadPool(String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newCachedThreadPool(),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}

	public synchronized ExecutorService setNewCachedThreadPool(ThreadFactory threadFactory,String poolname) {
		if (!poolmap.containsKey(poolname)) {
			poolmap.put(poolname, new ThreadPoolExecutorPojo(Executors.newCachedThreadPool(threadFactory),poolname));
			if (poolmap.containsKey(poolname))
				return poolmap.get(poolname).getThreadPoolExecutor();
			else
				return null;
		} else
			return null;
	}
	
	/**
	 * Returns the wrapper rather than the executor, and null for an unregistered name.
	 */
	public synchronized ThreadPoolExecutorPojo getThreadPoolExecutor(String poolname) {
		return poolmap.containsKey(poolname)?poolmap.get(poolname):null;
	}
	
	public boolean isPoolName(String poolname) {
		return poolmap.containsKey(poolname);
	}
	
	/**
	 * 
	 * @title getPoolSize
	 * @description 拿到只有多少个线程池
	 * @return int
	 */
	public int getPoolSize() {
		// Counts registered pools, not threads; it can never exceed MANAGER_POOL_SIZE because put
		// rejects extra names.
		return poolmap.size();
	}
	
	/**
	 * 
	 * @title getThreadSize
	 * @description 拿到线程池中有多少个线程
	 * @return int
	 */
	public synchronized int getThreadSize() {
		// Sums the live thread count of every pool; for example, pools with 3 and 5 current
		// threads give 8.
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getPoolSize();
		}
		return num;
	}
	
	/**
	 * Returns the manager's own map, so changes made through it affect the registry directly and
	 * still pass through the capped put.
	 */
	public Map<String,ThreadPoolExecutorPojo> getPollMap() {
		return poolmap;
	}
	
	/**
	 * 
	 * @title getCompletedTaskCount
	 * @description 拿到线程池中完成的任务数量
	 * @return long
	 */
	public synchronized long getCompletedTaskCount() {
		// Uses long because completed-task counts from ThreadPoolExecutor are longs and are added
		// across all pools.
		long num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getCompletedTaskCount();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getQueue
	 * @description 拿到线程池中缓存队列中的任务数量
	 * @return int
	 */
	public synchronized int getQueue() {
		// Adds up the tasks waiting in each pool's work queue, not those already running.
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getQueue().size();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getActiveCount
	 * @description 拿到线程池中正在执行任务的线程数量
	 * @return int
	 */
	public synchronized int getActiveCount() {
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getActiveCount();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getTaskCount
	 * @description 拿到线程池中总共的任务数量
	 * @return int
	 */
	public synchronized int getTaskCount() {
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getTaskCount();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getCorePoolSize
	 * @description 拿到线程池中核心线程数量
	 * @return int
	 */
	public synchronized int getCorePoolSize() {
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getCorePoolSize();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getMaximumPoolSize
	 * @description 拿到线程池中最大线程数量
	 * @return int
	 */
	public synchronized int getMaximumPoolSize() {
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			num += a.getValue().getThreadPoolExecutor().getMaximumPoolSize();
		}
		return num;
	}
	
	/**
	 * 
	 * @title getShutdown
	 * @description 拿到线程池已经关闭的数量
	 * @return int
	 */
	public synchronized int getShutdown() {
		// A pool shut down through the executor handed back at creation stays registered and is
		// counted here; removePool and removePoolNow drop the entry instead.
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			if( a.getValue().getThreadPoolExecutor().isShutdown())
				num++;
		}
		return num;
	}
	
	/**
	 * 
	 * @title getTerminating
	 * @description 拿到线程池终止中的数量
	 * @return int
	 */
	public synchronized int getTerminating() {
		// Terminating means shutdown has begun but worker threads are still finishing.
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			if( a.getValue().getThreadPoolExecutor().isTerminating())
				num++;
		}
		return num;
	}
	
	/**
	 * 
	 * @title getTerminated
	 * @description 拿到线程池完全终止的数量
	 * @return int
	 */
	public synchronized int getTerminated() {
		int num = 0;
		for(Map.Entry<String,ThreadPoolExecutorPojo> a : poolmap.entrySet()) {
			if( a.getValue().getThreadPoolExecutor().isTerminated())
				num++;
		}
		return num;
	}
	
	/**
	 * 
	 * @title addExecuteTask
	 * @description 通过获取线程池的名称，给线程池一个任务执行
	 * @return void
	 */
	public synchronized void addExecuteTask(Runnable task,String poolname) {
		// A null task or an unknown name is ignored without error; execute itself may throw
		// RejectedExecutionException if the pool is shut down or saturated.
		if (task != null && poolmap.containsKey(poolname)) {
			poolmap.get(poolname).getThreadPoolExecutor().execute(task);
		}
	}
	
	
	/**
	 * 
	 * @title perpare
	 * @description 创建启动核心线程的方法 
	 * 仅在线程池已关闭时尝试启动核心线程；
	 * @return void
	 */
	public synchronized void perpare(String poolname) {
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			if (mThreadPool.getThreadPoolExecutor().isShutdown()) {
				// prestartCoreThread returns false when it starts no thread, and then
				// prestartAllCoreThreads is tried.
				if(!mThreadPool.getThreadPoolExecutor().prestartCoreThread())
					mThreadPool.getThreadPoolExecutor().prestartAllCoreThreads();
			}
		}
	}
	
	/**
	 * 
	 * @title removePoolNow
	 * @description 只立马销毁线程池，不保证应用执行中的线程池所做的任务执行完成
	 * @return List<Runnable> 返回线程池中还没完成的runnable任务
	 */
	public synchronized List<Runnable> removePoolNow(String poolname) {
		// The entry is removed before stopping, so the name is free again even when the pool was
		// already finished. The condition is false only for a terminated pool; otherwise
		// shutdownNow interrupts workers and returns the queued tasks that never started. The
		// result is null for unknown names or terminated pools.
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			poolmap.remove(poolname);
			if (!mThreadPool.getThreadPoolExecutor().isShutdown()
					||!mThreadPool.getThreadPoolExecutor().isTerminated()) {
				return mThreadPool.getThreadPoolExecutor().shutdownNow();
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @title removePool
	 * @description 销毁线程池，会等待正在应用执行中的线程池所做的任务执行完成
	 * @return boolean
	 * true： 关闭线程池成功
	 * false： 没有这个线程池名称
	 */
	public synchronized boolean removePool(String poolname) {
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			// shutdown starts an orderly stop and returns at once, so already-submitted tasks keep
			// running after the entry is removed, and the name can be reused immediately.
			if (!mThreadPool.getThreadPoolExecutor().isShutdown()) {
				mThreadPool.getThreadPoolExecutor().shutdown();
			}
			poolmap.remove(poolname);
			return true;
		}
		return false;
	}
	
	/**
	 * An unregistered name reports true here and in isTerminated and isShutdown, so a removed or
	 * unknown pool reads as stopped.
	 */
	public synchronized boolean isTerminating(String poolname) {
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			return mThreadPool.getThreadPoolExecutor().isTerminating();				
		}
		return true;
	}
	
	public synchronized boolean isTerminated(String poolname) {
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			return mThreadPool.getThreadPoolExecutor().isTerminated();				
		}
		return true;
	}
	
	public synchronized boolean isShutdown(String poolname) {
		if (poolmap.containsKey(poolname)) {
			ThreadPoolExecutorPojo mThreadPool = poolmap.get(poolname);
			return mThreadPool.getThreadPoolExecutor().isShutdown();				
		}
		return true;
	}
}
