/*
 * Tests ThreadPoolManager, a registry that keeps executors by name. Pools are created under a
 * name, tasks are sent to a pool by that name, and the aggregate getters add up figures across
 * every registered pool. Blocking tasks wait on CountDownLatches, so counts and states are read
 * while threads are known to be busy. Every wait has a time limit, so a lost task fails the test
 * instead of hanging it.
 */
package com.garneno.yvan.pool.executor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadPoolManagerTest {

	private final ThreadPoolManager manager = ThreadPoolManager.newInstance();

	@Test
	void addExecuteTaskRunsOnTheNamedPool() throws Exception {
		// The thread factory names the worker, so reading the name inside the task proves it ran
		// on this pool and not on the calling thread.
		manager.setNewFixedThreadPool(1, task -> new Thread(task, "mgr-worker"), "mgr-task");
		CompletableFuture<String> thread = new CompletableFuture<>();
		manager.addExecuteTask(() -> thread.complete(Thread.currentThread().getName()), "mgr-task");
		assertEquals("mgr-worker", thread.get(5, TimeUnit.SECONDS));
	}

	@Test
	void countsSumOverAllPools() throws Exception {
		// A snapshot is taken first because pools made by other tests may already be registered,
		// so only differences from it are asserted.
		int pools = manager.getPoolSize();
		int threads = manager.getThreadSize();
		int core = manager.getCorePoolSize();
		int max = manager.getMaximumPoolSize();
		int tasks = manager.getTaskCount();
		long completed = manager.getCompletedTaskCount();
		int shutdown = manager.getShutdown();
		int terminated = manager.getTerminated();
		ThreadPoolExecutor fixed = (ThreadPoolExecutor) manager.setNewFixedThreadPool(2, "mgr-count-fixed");
		// The fixed pool of 2 (core 2, max 2) plus this pool (core 1, max 3) gives the +3 core and
		// +5 maximum checked below.
		manager.setThreadPoolExecutor(1, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), "mgr-count-custom");
		CountDownLatch started = new CountDownLatch(2);
		CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			manager.addExecuteTask(() -> {
				started.countDown();
				await(release);
			}, "mgr-count-fixed");
		}
		assertTrue(started.await(5, TimeUnit.SECONDS));

		assertEquals(pools + 2, manager.getPoolSize());
		// The count rises by only 2 because the custom pool got no task, and a ThreadPoolExecutor
		// starts core threads only as tasks arrive unless they are prestarted.
		assertEquals(threads + 2, manager.getThreadSize());
		assertEquals(core + 3, manager.getCorePoolSize());
		assertEquals(max + 5, manager.getMaximumPoolSize());
		assertEquals(tasks + 2, manager.getTaskCount());
		release.countDown();
		// The fixed pool is shut down directly, not removed, so it stays registered and is counted
		// by getShutdown and getTerminated. Awaiting termination also makes the completed count
		// final before it is read.
		fixed.shutdown();
		assertTrue(fixed.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(completed + 2, manager.getCompletedTaskCount());
		assertEquals(shutdown + 1, manager.getShutdown());
		assertEquals(terminated + 1, manager.getTerminated());
	}

	@Test
	void removePoolLetsRunningTasksFinish() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) manager.setNewSingleThreadExecutor("mgr-remove");
		CountDownLatch release = new CountDownLatch(1);
		manager.addExecuteTask(() -> await(release), "mgr-remove");

		// Removal unregisters the name and shuts the pool down gracefully: the blocked task keeps
		// running, so termination waits until the latch is released.
		assertTrue(manager.removePool("mgr-remove"));
		assertFalse(manager.isPoolName("mgr-remove"));
		assertTrue(pool.isShutdown());
		assertFalse(pool.awaitTermination(100, TimeUnit.MILLISECONDS));
		release.countDown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertFalse(manager.removePool("mgr-remove"));
	}

	@Test
	void removePoolNowInterruptsAndReturnsQueuedTasks() throws Exception {
		ThreadPoolExecutor pool = manager.setThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), "mgr-remove-now");
		CountDownLatch started = new CountDownLatch(1);
		manager.addExecuteTask(() -> {
			started.countDown();
			await(new CountDownLatch(1));
		}, "mgr-remove-now");
		Runnable queued = () -> { };
		manager.addExecuteTask(queued, "mgr-remove-now");
		// Waiting for the start matters, because otherwise the first task might still be queued
		// and would be returned as well.
		assertTrue(started.await(5, TimeUnit.SECONDS));

		// The test expects the one still-queued task back as the very same object, which holds
		// only if tasks are queued unwrapped. The running task is interrupted.
		assertEquals(List.of(queued), manager.removePoolNow("mgr-remove-now"));
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		// A name that is no longer registered gives null here, where removePool gives false.
		assertNull(manager.removePoolNow("mgr-remove-now"));
	}

	@Test
	void anUnknownNameCountsAsShutDown() {
		assertFalse(manager.isPoolName("mgr-unknown"));
		assertNull(manager.getThreadPoolExecutor("mgr-unknown"));
		// An unregistered name reads as both shut down and terminated, rather than throwing.
		assertTrue(manager.isShutdown("mgr-unknown"));
		assertTrue(manager.isTerminated("mgr-unknown"));
	}

	@Test
	void lookupsRaceSafelyWithRemoval() throws Exception {
		CompletableFuture<Void> churn = CompletableFuture.runAsync(() -> {
			for (int i = 0; i < 200_000; i++) {
				manager.setNewFixedThreadPool(1, "mgr-race");
				manager.removePool("mgr-race");
			}
		});
		// The test passes only if neither call throws while the other thread keeps creating and
		// removing the name. churn.get() then rethrows any failure of the loop itself.
		while (!churn.isDone()) {
			manager.isShutdown("mgr-race");
			manager.addExecuteTask(() -> { }, "mgr-race");
		}
		churn.get();
		assertFalse(manager.isPoolName("mgr-race"));
	}

	/**
	 * On interrupt, the flag is restored and the method returns, which lets a worker stopped by
	 * removePoolNow finish.
	 */
	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
