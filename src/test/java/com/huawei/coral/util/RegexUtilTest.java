/*
 * Checks that build binds a pattern to its input and replaceAll replaces every match.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * RegexUtil测试.
 */
class RegexUtilTest {
    @Test
    void replacesEveryMatch() {
        assertEquals("a#b#c", RegexUtil.build("\\d+", "a1b22c").replaceAll("#"));
    }
}
