/*
 * Applies the function level by level, each result becoming the next input, until a level is
 * empty; an empty start never calls it.
 */
package com.huawei.coral.util;

import java.util.List;
import java.util.function.Function;

/**
 * 集合工具类.
 */
public class CollectTools {
    // 逐层处理：对当前层调用function得到下一层，直到某层为空
    public static <T> void listDeeply(List<T> list, Function<List<T>, List<T>> function) {
        List<T> current = list;
        while (!current.isEmpty()) {
            current = function.apply(current);
        }
    }
}
