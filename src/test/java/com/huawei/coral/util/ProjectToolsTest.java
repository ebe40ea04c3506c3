/*
 * Checks the project path helpers when run from the built test classes, not a development layout,
 * assuming Unix separators.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * ProjectTools测试.
 */
class ProjectToolsTest {
    @Test
    void givesPathsOfClasspathRootInNonDevelopModeOnUnix() throws Exception {
        File classesDir = new File("target/test-classes");
        String classes = classesDir.getAbsolutePath();

        assertEquals(classes + "/", ProjectTools.getClassCloaderResourcePath());
        assertFalse(ProjectTools.isDevelopModel());
        assertEquals(classes, ProjectTools.getProjectPath());
        // Project and resource paths are both derived from the test classes root, not the source
        // tree.
        assertEquals(classes + "/src/main/resources", ProjectTools.getResourcePath());
        // The default root is the first canonical path component, for example srv for /srv/build.
        assertEquals(classesDir.getCanonicalPath().split("/")[1], ProjectTools.getProjectRoot());
        assertEquals("coral-util-root", ProjectTools.getProjectRoot("/coral-util-root"));
    }
}
