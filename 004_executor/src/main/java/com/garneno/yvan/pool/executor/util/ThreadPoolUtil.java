package com.garneno.yvan.pool.executor.util;

import com.garneno.yvan.pool.executor.config.ThreadPoolManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static facade over one shared ThreadPoolManager. Each factory has a named overload and a
 * deprecated unnamed one. The unnamed one builds the pool name from its caller's stack frame, so
 * every pool created here is registered under some name.
 */
public class ThreadPoolUtil {

    /**
     * One manager is created when the class is initialised. Every pool from every factory below
     * goes through this single instance, so pools made from different call sites share its
     * bookkeeping.
     */
    private static ThreadPoolManager threadPoolManager = ThreadPoolManager.newInstance();


    /**
     * Creates a thread pool that uses a single worker thread operating off an unbounded queue. (Note however that
     * if this single thread terminates due to a failure during execution prior to shutdown, a new one will take its
     * place if needed to execute subsequent tasks.)  Tasks are guaranteed to execute sequentially,
     * and no more than one task will be active at any given time. Unlike the
     * otherwise equivalent <tt>newFixedThreadPool(1)</tt> the returned executor is guaranteed not to be reconfigurable
     * to use additional threads.
     * @return the newly created single-threaded Executor
     */
    public static ExecutorService newSingleThreadExecutor(String poolname) {
        // The pool name is passed through unchanged. This method does no check for null or empty
        // names.
        return threadPoolManager.setNewSingleThreadExecutor(poolname);
    }

    /**
     * @see  #newSingleThreadExecutor(String)
     */
    @Deprecated
    public static ExecutorService newSingleThreadExecutor(){
        // In getStackTrace(), index 0 is getStackTrace itself, 1 is this method and 2 is the code
        // that called it. The name therefore describes the caller, as "class:<caller
        // class>/method:<caller method>". Moving this expression into a helper would add a frame
        // and shift the index to 3. This overload is the only one that adds the "class:" prefix.
        return threadPoolManager.setNewSingleThreadExecutor("class:"+ Thread.currentThread() .getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates a thread pool that uses a single worker thread operating off an unbounded queue,
     * and uses the provided ThreadFactory to create a new thread when needed. Unlike the
     * otherwise equivalent <tt>newFixedThreadPool(1, threadFactory)</tt> the returned executor is guaranteed not
     * to be reconfigurable to use additional threads.
     * @param threadFactory the factory to use when creating new threads
     * @return the newly created single-threaded Executor
     * @throws NullPointerException if threadFactory is null
     */
    public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, String poolname) {
        return threadPoolManager.setNewSingleThreadExecutor(threadFactory,poolname);
    }

    /**
     * @see  #newSingleThreadExecutor(ThreadFactory, String)
     */
    @Deprecated
    public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        // Index 2 is the caller's frame, as in the overload without a factory. The name has no
        // "class:" prefix here, so it reads "<caller class>/method:<caller method>".
        return threadPoolManager.setNewSingleThreadExecutor(threadFactory,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates a single-threaded executor that can schedule commands
     * to run after a given delay, or to execute periodically.
     * (Note however that if this single
     * thread terminates due to a failure during execution prior to
     * shutdown, a new one will take its place if needed to execute
     * subsequent tasks.)  Tasks are guaranteed to execute
     * sequentially, and no more than one task will be active at any
     * given time. Unlike the otherwise equivalent
     * <tt>newScheduledThreadPool(1)</tt> the returned executor is
     * guaranteed not to be reconfigurable to use additional threads.
     * @return the newly created scheduled executor
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String poolname) {
        // Delegates with a size of 1, so a single-thread scheduled pool is created and named
        // exactly like any other scheduled pool.
        return newScheduledThreadPool(1,poolname);
    }

    /**
     * @see  #newSingleThreadScheduledExecutor(String)
     */
    @Deprecated
    public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
        // the pool is named after the caller of this method
        return newScheduledThreadPool(1,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates a single-threaded executor that can schedule commands
     * to run after a given delay, or to execute periodically.  (Note
     * however that if this single thread terminates due to a failure
     * during execution prior to shutdown, a new one will take its
     * place if needed to execute subsequent tasks.)  Tasks are
     * guaranteed to execute sequentially, and no more than one task
     * will be active at any given time. Unlike the otherwise
     * equivalent <tt>newScheduledThreadPool(1, threadFactory)</tt>
     * the returned executor is guaranteed not to be reconfigurable to
     * use additional threads.
     * @param threadFactory the factory to use when creating new threads
     * @return a newly created scheduled executor
     * @throws NullPointerException if threadFactory is null
     */
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory, String poolname) {
        // Same delegation with a size of 1, passing the caller's thread factory through unchanged.
        return newScheduledThreadPool(1, threadFactory,poolname);
    }

    /**
     * @see  #newSingleThreadScheduledExecutor(ThreadFactory, String)
     */
    @Deprecated
    public static ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory threadFactory) {
        // the pool is named after the caller of this method
        return newScheduledThreadPool(1, threadFactory,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue.
     * At any point, at most <tt>nThreads</tt> threads will be active processing tasks.
     * If additional tasks are submitted when all threads are active, they will wait in
     * the queue until a thread is available.
     * @param nThreads the number of threads in the pool
     * @return the newly created thread pool
     * @throws IllegalArgumentException if {@code nThreads <= 0}
     */
    public static ExecutorService newFixedThreadPool(int nThreads,String poolname) {
        return threadPoolManager.setNewFixedThreadPool(nThreads,poolname);
    }

    /**
     * @see  #newFixedThreadPool(int, String)
     */
    @Deprecated
    public static ExecutorService newFixedThreadPool(int nThreads) {
        // Example: a call to newFixedThreadPool(4) from method run of class com.example.Foo yields
        // the name "com.example.Foo/method:run". Two calls from the same method get the same name,
        // and overloaded caller methods cannot be told apart.
        return threadPoolManager.setNewFixedThreadPool(nThreads,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @throws IllegalArgumentException if {@code nThreads <= 0}
     * @throws NullPointerException if threadFactory is null
     */
    public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory,String poolname) {
        return threadPoolManager.setNewFixedThreadPool(nThreads,threadFactory,poolname);
    }

    /**
     *@see  #newFixedThreadPool
     */
    @Deprecated
    public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        return threadPoolManager.setNewFixedThreadPool(nThreads,threadFactory,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @throws IllegalArgumentException if {@code corePoolSize < 0}
     */
    public static ScheduledExecutorService newScheduledThreadPool(int nThreads,String poolname) {
        // The cast is checked at run time. It throws ClassCastException if the manager's executor
        // does not implement ScheduledExecutorService. The scheduled overloads below depend on the
        // same cast.
        return (ScheduledExecutorService) threadPoolManager.setNewScheduledThreadPool(nThreads,poolname);
    }

    /**
     *@see  #newScheduledThreadPool
     */
    @Deprecated
    public static ScheduledExecutorService newScheduledThreadPool(int nThreads) {
        return (ScheduledExecutorService) threadPoolManager.setNewScheduledThreadPool(nThreads,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @throws IllegalArgumentException if {@code corePoolSize < 0}
     * @throws NullPointerException if threadFactory is null
     */
    public static ScheduledExecutorService newScheduledThreadPool(int nThreads, ThreadFactory threadFactory, String poolname) {
        return (ScheduledExecutorService) threadPoolManager.setNewScheduledThreadPool(nThreads,threadFactory,poolname);
    }

    /**
     *@see  #newScheduledThreadPool(int, ThreadFactory, String)
     */
    @Deprecated
    public static ScheduledExecutorService newScheduledThreadPool(int nThreads, ThreadFactory threadFactory) {
        return (ScheduledExecutorService) threadPoolManager.setNewScheduledThreadPool(nThreads,threadFactory,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * Creates a thread pool that creates new threads as needed, but will reuse previously
     * constructed threads when they are available.  These pools will typically improve the performance
     * of programs that execute many short-lived asynchronous tasks.  Calls to {@code execute} will
     * reuse previously constructed threads if available. If no existing thread is available,
     * a new thread will be created and added to the pool. Note that pools with similar properties
     * but different details (for example, timeout parameters) may be created
     * using {@link ThreadPoolExecutor} constructors.
     * @return the newly created thread pool
     */
    public static ExecutorService newCachedThreadPool(String poolname) {
        return threadPoolManager.setNewCachedThreadPool(poolname);
    }

    /**
     * @see  #newCachedThreadPool(String)
     */
    @Deprecated
    public static ExecutorService newCachedThreadPool() {
        // The name is taken from frame 2, the method that called this factory.
        return threadPoolManager.setNewCachedThreadPool(Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @param threadFactory the factory to use when creating new threads
     * @return the newly created thread pool
     * @throws NullPointerException if threadFactory is null
     */
    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory,String poolname) {
        return threadPoolManager.setNewCachedThreadPool(threadFactory,poolname);
    }

    /**
     * @see  #newCachedThreadPool(ThreadFactory, String)
     */
    @Deprecated
    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return threadPoolManager.setNewCachedThreadPool(threadFactory,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @throws IllegalArgumentException if one of the following holds:<br>
     *         {@code corePoolSize < 0}<br>
     *         {@code keepAliveTime < 0}<br>
     *         {@code maximumPoolSize <= 0}<br>
     *         {@code maximumPoolSize < corePoolSize}
     * @throws NullPointerException if {@code workQueue} is null
     */
    public static ExecutorService newThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                BlockingQueue<Runnable> workQueue,String poolname) {
        // Argument checks on sizes, keep-alive and queue are left to the manager and the executor
        // it builds. Nothing is validated here.
        return threadPoolManager.setThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, poolname);
    }

    /**
     * @see  #newThreadPool(int, int, long, TimeUnit, BlockingQueue, String)
     */
    @Deprecated
    public static ExecutorService newThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                BlockingQueue<Runnable> workQueue) {
        // The caller-derived name is built the same way as in the other deprecated overloads.
        return threadPoolManager.setThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    /**
     * @throws IllegalArgumentException if one of the following holds:<br>
     *         {@code corePoolSize < 0}<br>
     *         {@code keepAliveTime < 0}<br>
     *         {@code maximumPoolSize <= 0}<br>
     *         {@code maximumPoolSize < corePoolSize}
     * @throws NullPointerException if {@code workQueue} is null
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                           BlockingQueue<Runnable> workQueue,String poolname) {
        // The same manager call as newThreadPool, but the result is returned as a
        // ThreadPoolExecutor. Callers can therefore tune core size, maximum size or keep-alive
        // after creation.
        return threadPoolManager.setThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,poolname);
    }

    /**
     * @see  #newThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, String)
     */
    @Deprecated
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                           TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return threadPoolManager.setThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,Thread.currentThread().getStackTrace()[2].getClassName() + "/method:"+Thread.currentThread().getStackTrace()[2].getMethodName());
    }

}
