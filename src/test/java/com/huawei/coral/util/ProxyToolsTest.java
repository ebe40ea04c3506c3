/*
 * Checks that mixInterface builds one object implementing several interfaces, sending each call to
 * the delegate at the same index as its interface.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * ProxyTools测试.
 */
class ProxyToolsTest {
    public interface Greeter {
        String greet();
    }

    public interface Counter {
        int count();
    }

    @Test
    void mixesInterfacesThroughDelegates() {
        Greeter greeter = () -> "hello";
        Counter counter = () -> 3;
        // Paired by index: Greeter with greeter, Counter with counter.
        Object mixed = ProxyTools.mixInterface(new Class[] {Greeter.class, Counter.class},
            new Object[] {greeter, counter});

        assertEquals("hello", ((Greeter) mixed).greet());
        assertEquals(3, ((Counter) mixed).count());
    }
}
