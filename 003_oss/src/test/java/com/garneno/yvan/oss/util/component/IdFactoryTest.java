package com.garneno.yvan.oss.util.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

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
}
