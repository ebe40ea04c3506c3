/*
 * Checks that ids from the shared generator and an own worker keep rising, the two worker numbers
 * sit in fixed bit fields, out-of-range numbers are refused, and a clock stepping back causes no
 * duplicates.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * SnowflakeIdWorker测试.
 */
class SnowflakeIdWorkerTest {
    @Test
    void generatesRisingUniqueIds() {
        long last = SnowflakeIdWorker.generateId();
        SnowflakeIdWorker worker = new SnowflakeIdWorker(5, 9);
        long lastOwn = worker.nextId();
        for (int i = 0; i < 10000; i++) {
            long id = SnowflakeIdWorker.generateId();
            assertTrue(id > last);
            last = id;
            long own = worker.nextId();
            assertTrue(own > lastOwn);
            lastOwn = own;
        }
        // Bits 12 to 16 hold the first constructor argument and bits 17 to 21 the second, five
        // bits each, so 32 and -1 are out of range.
        assertEquals(5, (lastOwn >> 12) & 31);
        assertEquals(9, (lastOwn >> 17) & 31);
    }

    @Test
    void refusesIdsOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> new SnowflakeIdWorker(32, 0));
        assertThrows(IllegalArgumentException.class, () -> new SnowflakeIdWorker(0, -1));
    }

    @Test
    void keepsIdsUniqueAfterClockStepsBackPastSequenceOverflow() {
        long[] now = {1700000000000L};
        SnowflakeIdWorker worker = new SnowflakeIdWorker(1, 2) {
            @Override
            protected long currentTimeGen() {
                return now[0];
            }
        };
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ids.add(worker.nextId());
        }
        now[0] -= 5;
        // 5000 ids at a frozen earlier time exceed the 4096 values the 12 bits below the worker
        // field can hold, yet none may repeat.
        for (int i = 0; i < 5000; i++) {
            ids.add(worker.nextId());
        }
        assertEquals(5010, ids.size());
    }
}
