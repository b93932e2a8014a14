/*
 * Checks that the example job exception handler writes the job name first, then the cause's class
 * and message, to standard output. OutputCaptureExtension captures that output and passes it to
 * the test as CapturedOutput.
 */
package com.garneno.yvan.elb.dynamic.jobexceptionhandler;

import static org.assertj.core.api.Assertions.assertThat;

import io.elasticjob.lite.executor.handler.JobExceptionHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ExampleJobExceptionHandlerTest {

    @Test
    void printsTheJobAndTheCause(CapturedOutput output) {
        JobExceptionHandler handler = new ExampleJobExceptionHandler();
        handler.handleException("demoJob", new IllegalStateException("disk full"));
        assertThat(output.getOut()).startsWith("demoJob").contains("java.lang.IllegalStateException: disk full");
    }
}
