/*
 * Boots an annotation context with @EnableTreadApi and a pool cap of 2, and checks that a bean
 * building pools in its own constructor already sees that cap. The first two pools are created and
 * the third comes back null. It also checks the registered bean names, and that the context's
 * manager is the same object newInstance returns.
 */
package com.garneno.yvan.pool.executor.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garneno.yvan.pool.executor.config.ThreadPoolManager;
import com.garneno.yvan.pool.executor.util.ConfigMapUtil;
import com.garneno.yvan.pool.executor.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

class EnableTreadApiTest {

	@Configuration
	@EnableTreadApi
	static class Application {
	}

	/** an application bean that creates its pools while it is itself being created */
	static class Client {
		final List<ExecutorService> pools = new ArrayList<>();

		Client() {
			for (int i = 0; i < 3; i++) {
				pools.add(ThreadPoolUtil.newFixedThreadPool(1, "client-" + i));
			}
		}
	}

	@Test
	void applicationBeansGetTheConfiguredPoolCap() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			TestPropertyValues.of("yvan.thread-poll-manager.pollsize=2").applyTo(context);
			// Client is registered ahead of Application, so the cap has to take effect before
			// ordinary beans are built, not through registration order.
			context.register(Client.class, Application.class);
			context.refresh();

			assertNotNull(context.getBean("yvanConfigMapUtil", ConfigMapUtil.class));
			assertSame(ThreadPoolManager.newInstance(), context.getBean("yvanThreadPoolManager"));
			assertEquals(2, ThreadPoolManager.MANAGER_POOL_SIZE);
			List<ExecutorService> pools = context.getBean(Client.class).pools;
			assertNotNull(pools.get(0));
			assertNotNull(pools.get(1));
			// With a cap of 2, the third pool request gets null.
			assertNull(pools.get(2));
		}
	}
}
