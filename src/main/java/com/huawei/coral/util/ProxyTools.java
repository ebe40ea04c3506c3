/*
 * Its single helper casts the Mixin result unchecked to whatever type the caller expects.
 */
package com.huawei.coral.util;

import org.springframework.cglib.proxy.Mixin;

/**
 * 通过cglib Mixin组合多个接口的实现.
 */
@Deprecated
public class ProxyTools {
    public static <T> T mixInterface(Class[] classes, Object[] objects) {
        return (T) Mixin.create(classes, objects);
    }
}
