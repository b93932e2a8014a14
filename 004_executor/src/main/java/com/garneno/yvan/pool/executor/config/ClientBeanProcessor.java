/*
 * Hands the Spring Environment to ConfigMapUtil's static holder while this post-processor is
 * created, which Spring does before it builds ordinary beans.
 */
package com.garneno.yvan.pool.executor.config;

import com.garneno.yvan.pool.executor.util.ConfigMapUtil;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 
* <p>Description: 后置处理器先于普通bean创建，在任何客户端bean创建前把Environment交给ConfigMapUtil</p>
 */
public class ClientBeanProcessor implements BeanPostProcessor, EnvironmentAware {

	/**
	 * The new instance only serves to set the shared static field.
	 */
	@Override
	public void setEnvironment(Environment environment) {
		new ConfigMapUtil().setEnvironment(environment);
	}
}
