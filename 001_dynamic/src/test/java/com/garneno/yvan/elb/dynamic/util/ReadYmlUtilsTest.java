/*
 * Points both placeholder readers at one context that holds job.on=true and job.off=false. Each
 * table row must then give the same boolean from both: a ${key} or ${key:default} placeholder
 * resolves against the environment, a default applies only when the key is absent, and anything
 * else reads false.
 */
package com.garneno.yvan.elb.dynamic.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.support.GenericApplicationContext;

class ReadYmlUtilsTest {

    @BeforeAll
    static void setApplicationContext() {
        GenericApplicationContext context = new GenericApplicationContext();
        TestPropertyValues.of("job.on=true", "job.off=false").applyTo(context);
        ReadYmlUtil.applicationContext = context;
        ReadYmlBooleanUtil.APPLICATION_CONTEXT = context;
    }

    /**
     * CsvSource trims every cell, so the last row's input is "${job.on" with no closing brace. An
     * empty default on a missing key, and a missing key with no default, both come out false.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "${job.on}            | true",
            "${job.off}           | false",
            "${job.off:true}      | false",
            "${job.missing:true}  | true",
            "${job.missing:false} | false",
            "${job.on:}           | true",
            "${job.missing:}      | false",
            "${job.missing}       | false",
            "job.on               | false",
            "${job.on             | false"})
    void placeholderFlagsResolveAgainstTheEnvironment(String placeholder, boolean expected) {
        assertEquals(expected, ReadYmlUtil.get(placeholder), "ReadYmlUtil " + placeholder);
        assertEquals(expected, ReadYmlBooleanUtil.get(placeholder), "ReadYmlBooleanUtil " + placeholder);
    }
}
