/*
 * Keeps the Environment in a static field so that static code can read settings. getInt returns
 * the default until an Environment has been set, and whenever the key is absent.
 */
package com.garneno.yvan.pool.executor.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 
* <p>Description: 保存Spring的Environment，供静态读取配置</p>
 */
public class ConfigMapUtil implements EnvironmentAware {

	private static Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		ConfigMapUtil.environment = environment;
	}

	/**
	 * 
	 * @title getInt
	 * @description 读取int配置，没有Environment或没有该配置时返回默认值
	 * @return int
	 */
	public static int getInt(String key, int defaultValue) {
		if (environment == null) {
			return defaultValue;
		}
		return environment.getProperty(key, Integer.class, defaultValue);
	}
}
