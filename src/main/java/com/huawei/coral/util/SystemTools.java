package com.huawei.coral.util;

import org.apache.commons.lang3.SystemUtils;

/**
 * 系统工具类.
 */
public class SystemTools extends SystemUtils {
}
