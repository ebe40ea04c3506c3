/*
 * Locates the project from the class loader's classpath root and reports it with "/" separators.
 * getClassCloaderResourcePath gives the raw root, and isDevelopModel tells a build output folder
 * from a packaged jar or war. getProjectPath trims the root to the project directory, which
 * getProjectRoot and getResourcePath then build on.
 */
package com.huawei.coral.util;

import java.io.File;
import java.io.IOException;

/**
 * 项目工具类.
 */
public class ProjectTools {
    /**
     * 项目资源文件路径.
     */
    private static final String MVN_RESOURCE_PATH = "src/main/resources";

    private static final String MVN_BUILD_PATH = "target/classes";

    private static final String MVN_BUILD_TEST_PATH = "target/test-classes";

    /**
     * 项目路径分割符号.
     */
    private static final String RIGHT_SPLITTER = "\\";

    /**
     * 项目路径分割符号.
     */
    private static final String LEFT_SPLITTER = "/";

    private static final String JAR_SUFFIX = ".jar";

    private static final String WAR_SUFFIX = "WEB-INF/classes";

    /**
     * 获取项目的根目录.
     */
    public static String getProjectPath() {
        // Develop mode cuts at target/classes, then target/test-classes, then the last "/":
        // "C:/proj/target/classes/" gives "C:/proj/". Otherwise the path is cut before .jar or
        // WEB-INF/classes and then at its last "/": "/opt/app/app.jar!/x" becomes "/opt/app/app",
        // then "/opt/app".
        String path = getClassCloaderResourcePath();
        int endIndex = 0;
        if (isDevelopModel()) {
            endIndex = path.indexOf(MVN_BUILD_PATH);  // 项目目录
            if (endIndex < 0) {
                endIndex = path.indexOf(MVN_BUILD_TEST_PATH);  // 项目目录
            }
            if (endIndex < 0) {
                endIndex = path.lastIndexOf(LEFT_SPLITTER);
            }
        } else {
            if (path.indexOf(JAR_SUFFIX) > 0) {
                path = path.substring(0, path.indexOf(JAR_SUFFIX));
            } else if (path.indexOf(WAR_SUFFIX) > 0) {
                path = path.substring(0, path.indexOf(WAR_SUFFIX));
            }
            endIndex = path.lastIndexOf(LEFT_SPLITTER);
        }
        return path.substring(0, endIndex).replace(RIGHT_SPLITTER, LEFT_SPLITTER);
    }

    /**
     * 获取项目路径的第一级目录.
     */
    public static String getProjectRoot() throws IOException {
        return getProjectRoot(getProjectPath());
    }

    /**
     * 获取指定路径规范化后的第一级目录.
     */
    public static String getProjectRoot(String projectPath) throws IOException {
        // Appending "/" guarantees indexOf finds an end, and the first segment is returned:
        // "/opt/app" gives "opt", and "C:\proj" gives "C:".
        String path = new File(projectPath).getCanonicalPath().replace(RIGHT_SPLITTER, LEFT_SPLITTER) + LEFT_SPLITTER;
        return path.startsWith(LEFT_SPLITTER) ? path.substring(1, path.indexOf(LEFT_SPLITTER, 1)) : path.substring(0, path.indexOf(LEFT_SPLITTER));
    }

    /**
     * 获取项目默认的resource目录.
     */
    public static String getResourcePath() {
        return getResourcePath(getProjectPath());
    }

    /**
     * 获取指定项目路径下的resource目录.
     */
    public static String getResourcePath(String projectPath) {
        // Appends src/main/resources to the given path; the directory need not exist.
        return new File(projectPath, MVN_RESOURCE_PATH).getAbsolutePath().replace(RIGHT_SPLITTER, LEFT_SPLITTER);
    }

    // Unix下总视为非开发模式；其他系统下不在jar或war中运行即为开发模式
    public static boolean isDevelopModel() {
        if (SystemTools.IS_OS_UNIX) {
            return false;
        }
        String path = getClassCloaderResourcePath();
        return path.indexOf(JAR_SUFFIX) < 0 && path.indexOf(WAR_SUFFIX) < 0;
    }

    /**
     * 获取类加载器的classpath根目录.
     */
    public static String getClassCloaderResourcePath() {
        // URL paths put "/" before a Windows drive, so "/C:/proj/" becomes "C:/proj/". On Unix a
        // leading "file:", as in the path of a jar: URL, is stripped.
        String path = ProjectTools.class.getClassLoader().getResource("").getPath();
        String prefix = null;
        if (SystemTools.IS_OS_WINDOWS) {
            prefix = "/";
        } else if (SystemTools.IS_OS_UNIX) {
            prefix = "file:";
        } else {
            prefix = null;
        }
        if (prefix != null && path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        path = path.replace(RIGHT_SPLITTER, LEFT_SPLITTER);
        return path;
    }
}
