/*
 * Checks that getInstance shares one SecureRandom using NativePRNGBlocking, an algorithm the JDK
 * provides on Unix-like systems and not on Windows.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

/**
 * SecureRandomUtil测试.
 */
class SecureRandomUtilTest {
    @Test
    void sharesOneNativeBlockingInstanceOnLinux() {
        SecureRandom random = SecureRandomUtil.getInstance();
        assertSame(random, SecureRandomUtil.getInstance());
        assertEquals("NativePRNGBlocking", random.getAlgorithm());
    }
}
