/*
 * Checks that each merge helper joins its parts with its own separator: the platform one for file
 * paths, '/' for API paths, ',' for composite keys, '.' for packages, a given one, or none at all.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * MergeTools测试.
 */
class MergeToolsTest {
    @Test
    void joinsPartsWithEachSeparator() {
        assertEquals("a" + File.separator + "b", MergeTools.mergePath("a", "b"));
        assertEquals("api/v1/users", MergeTools.mergeApiPath("api", "v1", "users"));
        assertEquals("id,name", MergeTools.mergeCompositePk("id", "name"));
        assertEquals("com.huawei.coral", MergeTools.mergePackage("com", "huawei", "coral"));
        assertEquals("a-b-c", MergeTools.mergeStringWithSeparator("-", "a", "b", "c"));
        assertEquals("abc", MergeTools.mergeString("a", "b", "c"));
    }
}
