/*
 * Checks that a path splits at its last separator into directory and file name, dropping the
 * separator.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * StorageUtil测试.
 */
class StorageUtilTest {
    @Test
    void splitsAtLastSeparator() {
        assertEquals("a/b", StorageUtil.splitDir("a/b/c.txt", "/"));
        assertEquals("c.txt", StorageUtil.splitFileName("a/b/c.txt", "/"));
    }
}
