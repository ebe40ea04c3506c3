/*
 * Holds one Matcher from build, which compiles patternStr on each call. replaceAll rewrites the
 * whole target, and $n in replaceStr refers to groups.
 */
package com.huawei.coral.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则处理.
 */
public final class RegexUtil {

    private Matcher matcher;

    private RegexUtil() {
    }

    /**
     * 构建RegexUtil实例.
     */
    public static RegexUtil build(String patternStr, String targetStr) {
        Pattern pattern = Pattern.compile(patternStr);
        RegexUtil regexUtil = new RegexUtil();
        regexUtil.matcher = pattern.matcher(targetStr);
        return regexUtil;
    }

    public String replaceAll(String replaceStr) {
        return matcher.replaceAll(replaceStr);
    }
}
