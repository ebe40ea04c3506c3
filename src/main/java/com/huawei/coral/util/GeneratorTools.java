package com.huawei.coral.util;

/**
 * 工具类.
 */
public class GeneratorTools {
}
