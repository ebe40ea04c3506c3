/*
 * Contract for converting a value from one declared type to another.
 */
package com.huawei.coral.util;

import java.text.ParseException;

/**
 * 类型转换接口.
 */
public interface Converter<S, T> {
    T convert(S source) throws ParseException;

    Class getSourceType();

    Class getTargetType();
}
