/*
 * Marker annotation for a configuration class: through @Import it registers ClientBeanProcessor
 * and ThreadApiAutoConfiguration in the Spring context, so putting it on one class brings the
 * thread-pool manager beans in.
 */
package com.garneno.yvan.pool.executor.annotation;

import com.garneno.yvan.pool.executor.config.ClientBeanProcessor;
import com.garneno.yvan.pool.executor.config.ThreadApiAutoConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({ClientBeanProcessor.class, ThreadApiAutoConfiguration.class})
public @interface EnableTreadApi {
}
