/*
 * Checks that IdFactory hands out strictly increasing ids. It also checks that when lastTimestamp
 * is forced to Long.MAX_VALUE, the time held in the id's upper bits still falls within the moment
 * of the call.
 */
package com.garneno.yvan.oss.util.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class IdFactoryTest {

    @Test
    void idsAreUniqueAndIncreasing() {
        IdFactory idFactory = new IdFactory();
        long last = idFactory.getId();
        for (int i = 0; i < 20_000; i++) {
            long id = idFactory.getId();
            assertTrue(id > last, "id " + id + " after " + last);
            last = id;
        }
    }

    @Test
    void theTimestampStaysWholeAfterTheClockMovesBackManyTimes() {
        IdFactory idFactory = new IdFactory();
        for (int i = 0; i < 40; i++) {
            ReflectionTestUtils.setField(idFactory, "lastTimestamp", Long.MAX_VALUE);
            long before = System.currentTimeMillis();
            // Shifting out the low 22 bits and adding the constant turns the id back into a
            // millisecond time.
            long time = (idFactory.getId() >>> 22) + 1288834974657L;
            assertTrue(time >= before && time <= System.currentTimeMillis(), "timestamp " + time + " after " + before);
        }
    }
}
