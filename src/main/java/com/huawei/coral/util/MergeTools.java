/*
 * Joins parts with one separator per use: the file separator, "/", ",", ".", a given one, or none.
 */
package com.huawei.coral.util;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 工具类.
 *
 * @格式 方法名【驼峰nameAbc】
 */
public class MergeTools {
    public static String mergePath(String... pathNames) {
        // StringUtils.join returns null for a null array and writes null elements as empty text,
        // so "a", null, "b" gives "a//b" on Unix.
        return StringUtils.join(pathNames, File.separator);
    }

    public static String mergeApiPath(String... pathNames) {
        return StringUtils.join(pathNames, "/");
    }

    public static String mergeCompositePk(String... primaryKeys) {
        return StringUtils.join(primaryKeys, ",");
    }

    public static String mergePackage(String... pathNames) {
        return StringUtils.join(pathNames, ".");
    }

    public static String mergeStringWithSeparator(String separator, String... pathNames) {
        return StringUtils.join(pathNames, separator);
    }

    public static String mergeString(String... pathNames) {
        return StringUtils.join(pathNames);
    }
}
