/*
 * Splits at the last sign: for "a/b/c.txt" and "/", splitDir gives "a/b" and splitFileName gives
 * "c.txt".
 */
package com.huawei.coral.util;

/**
 * storage util.
 */
public class StorageUtil {
    public static String splitDir(String filePath, String sign) {
        return filePath.substring(0, filePath.lastIndexOf(sign));
    }

    public static  String splitFileName(String filePath, String sign) {
        return filePath.substring(filePath.lastIndexOf(sign) + 1, filePath.length());
    }

}
