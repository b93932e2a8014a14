/*
 * Checks that each ThreadPoolUtil factory registers the pool it returns in the ThreadPoolManager
 * registry under the given name, so a manager from newInstance() hands back that same object. It
 * also checks that a name already in use makes any factory return null, and that the deprecated
 * unnamed variant takes a name built from its caller.
 */
package com.garneno.yvan.pool.executor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garneno.yvan.pool.executor.config.ThreadPoolManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadPoolUtilTest {

	private final ThreadPoolManager manager = ThreadPoolManager.newInstance();

	@Test
	void eachKindIsRegisteredUnderItsNameAndRunsTasks() throws Exception {
		Map<String, ExecutorService> pools = Map.of(
				"util-single", ThreadPoolUtil.newSingleThreadExecutor("util-single"),
				"util-fixed", ThreadPoolUtil.newFixedThreadPool(2, Executors.defaultThreadFactory(), "util-fixed"),
				"util-scheduled", ThreadPoolUtil.newScheduledThreadPool(2, "util-scheduled"),
				"util-single-scheduled", ThreadPoolUtil.newSingleThreadScheduledExecutor("util-single-scheduled"),
				"util-cached", ThreadPoolUtil.newCachedThreadPool("util-cached"),
				"util-custom", ThreadPoolUtil.newThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), "util-custom"));
		for (Map.Entry<String, ExecutorService> pool : pools.entrySet()) {
			// This compares identity, not equality: the wrapper found by name must hold exactly
			// the returned service.
			assertSame(pool.getValue(), manager.getThreadPoolExecutor(pool.getKey()).getThreadPoolExecutor());
			// pool::getKey returns a value, so submit takes it as a Callable and the future yields
			// the key. This proves that even the scheduled pools run plain tasks.
			assertEquals(pool.getKey(), pool.getValue().submit(pool::getKey).get(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void aNameAlreadyUsedGivesNull() {
		// The first factory call claims the name; each later call returns null, whatever kind of
		// pool it would have made.
		assertNotNull(ThreadPoolUtil.newFixedThreadPool(1, "util-taken"));
		assertNull(ThreadPoolUtil.newCachedThreadPool("util-taken"));
		assertNull(ThreadPoolUtil.newThreadPool(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), "util-taken"));
	}

	@Test
	@SuppressWarnings("deprecation")
	void deprecatedVariantIsNamedAfterItsCaller() {
		ExecutorService pool = ThreadPoolUtil.newFixedThreadPool(1);
		// The name is the caller's class name, then "/method:", then the calling method's name.
		String name = ThreadPoolUtilTest.class.getName() + "/method:deprecatedVariantIsNamedAfterItsCaller";
		assertSame(pool, manager.getThreadPoolExecutor(name).getThreadPoolExecutor());
	}
}
