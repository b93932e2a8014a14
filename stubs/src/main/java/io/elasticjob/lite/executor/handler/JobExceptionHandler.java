package io.elasticjob.lite.executor.handler;

/**
 * Stand-in for Elastic-Job Lite's job exception handler interface, which no registry serves under this package.
 * Elastic-Job, the host that loads the handler, brings the real one; only the method the handler overrides is here.
 */
public interface JobExceptionHandler {

    void handleException(String jobName, Throwable cause);
}
