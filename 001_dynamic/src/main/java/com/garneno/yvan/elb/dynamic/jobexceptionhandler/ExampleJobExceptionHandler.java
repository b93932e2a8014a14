/*
 * Implements an Elastic-Job exception handler that prints the failing job's name and its exception
 * to standard output.
 */
package com.garneno.yvan.elb.dynamic.jobexceptionhandler;

import io.elasticjob.lite.executor.handler.JobExceptionHandler;

public class ExampleJobExceptionHandler implements JobExceptionHandler {
    @Override
    public void handleException(final String jobName, final Throwable cause) {
        System.out.println(jobName + "任务发生异常，详细异常为：" + cause);
    }
}
