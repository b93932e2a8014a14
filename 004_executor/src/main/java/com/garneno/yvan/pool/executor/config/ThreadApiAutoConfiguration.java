/*
 * Declares two Spring beans: a ConfigMapUtil named yvanConfigMapUtil, and the shared
 * ThreadPoolManager named yvanThreadPoolManager. The @DependsOn makes the config bean come first,
 * and the manager reads its pool limit through ConfigMapUtil.
 */
package com.garneno.yvan.pool.executor.config;

import com.garneno.yvan.pool.executor.util.ConfigMapUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
public class ThreadApiAutoConfiguration {
	
	@Bean("yvanConfigMapUtil")
	public ConfigMapUtil configMapUtil(){
		return new ConfigMapUtil();
	}
	
	@Bean("yvanThreadPoolManager")
	@DependsOn("yvanConfigMapUtil")
	public ThreadPoolManager threadPoolManager() {
		// Hands Spring the static singleton, so the bean is the same object that any direct
		// ThreadPoolManager.newInstance() caller gets.
		return ThreadPoolManager.newInstance();
	}

}
