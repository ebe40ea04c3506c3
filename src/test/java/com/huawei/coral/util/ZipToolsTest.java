/*
 * Tests zipping single files, file lists and folders, unzipping, refusal of bad input, and text
 * compression round trips. Each test builds a small tree with a hidden file in a JUnit temporary
 * directory and checks archives by their entry names.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ZipTools测试.
 */
class ZipToolsTest {
    @TempDir
    File dir;

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Sorted set of entry names, so comparisons ignore write order.
     */
    private static Set<String> entries(String zip) throws Exception {
        Set<String> names = new TreeSet<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    private void makeTree() throws Exception {
        FileTools.writeFile(path("src/a.txt"), "a");
        FileTools.writeFile(path("src/sub/b.txt"), "b");
        // A dot file that only zipDirectoryWithHiddenFile is expected to include.
        FileTools.writeFile(path("src/.hidden"), "h");
    }

    @Test
    void zipsFilesAndDirectories() throws Exception {
        makeTree();
        // The out folder does not exist yet, so zipFile must create it; one file is stored under
        // its bare name.
        assertTrue(ZipTools.zipFile(path("src/a.txt"), path("out/one.zip")));
        assertEquals(Collections.singleton("a.txt"), entries(path("out/one.zip")));

        List<String> files = Arrays.asList(path("src/a.txt"), path("src/sub/b.txt"));
        // Files from different folders are stored flat, so sub/b.txt becomes b.txt.
        assertTrue(ZipTools.zipMultipleFiles(files, path("out/many.zip")));
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.txt")), entries(path("out/many.zip")));

        // With false, entries start inside src and no directory entries are expected.
        assertTrue(ZipTools.zip(path("src"), path("out/inner.zip"), false));
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "sub/b.txt")), entries(path("out/inner.zip")));

        // zipDirectory instead prefixes each entry with the folder's own name.
        ZipTools.zipDirectory(path("src"), path("out/self.zip"));
        assertEquals(new TreeSet<>(Arrays.asList("src/a.txt", "src/sub/b.txt")), entries(path("out/self.zip")));

        // containsAll since this archive may also hold directory entries.
        ZipTools.zipDirectoryWithHiddenFile(path("src"), path("out/hidden.zip"));
        assertTrue(entries(path("out/hidden.zip")).containsAll(Arrays.asList("src/.hidden", "src/a.txt", "src/sub/b.txt")));

        // 只有文件名的目标落在当前目录
        File bare = new File("coral-util-test.zip");
        // Deleted in finally because it lands outside the temporary directory.
        try {
            assertTrue(ZipTools.zipFile(path("src/a.txt"), bare.getName()));
            assertEquals(Collections.singleton("a.txt"), entries(bare.getName()));
        } finally {
            bare.delete();
        }
    }

    @Test
    void refusesEmptyNamesMissingSourceAndNonZipTarget() throws Exception {
        makeTree();
        // Empty source name, missing source and .rar names all give false rather than throwing.
        assertFalse(ZipTools.zip("", path("x.zip"), true));
        assertFalse(ZipTools.zipFile(path("src/none.txt"), path("x.zip")));
        assertFalse(ZipTools.zipMultipleFiles(Collections.singletonList(path("src/a.txt")), path("x.rar")));
        assertFalse(ZipTools.unzipFile(path("x.rar"), path("dest")));
        assertFalse(new File(path("x.zip")).exists());
    }

    @Test
    void unzipsFilesAndSkipsParentTraversal() throws Exception {
        makeTree();
        ZipTools.zipDirectory(path("src"), path("tree.zip"));
        // Entries keep the src prefix, so files land under dest/src.
        assertTrue(ZipTools.unzipFile(path("tree.zip"), path("dest")));
        assertEquals("b", FileTools.readFile(path("dest/src/sub/b.txt")));

        // 目录条目已存在时再次解压
        ZipTools.zipDirectoryWithHiddenFile(path("src"), path("hidden.zip"));
        assertTrue(ZipTools.unzipFile(path("hidden.zip"), path("dest")));
        assertEquals("h", FileTools.readFile(path("dest/src/.hidden")));

        // Handcrafted archive whose first entry climbs out with ../ before a normal entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path("evil.zip")))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write('e');
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.write('o');
        }
        // The bad entry is skipped, not fatal: the call still returns true, ok.txt is written and
        // nothing appears beside dest2.
        assertTrue(ZipTools.unzipFile(path("evil.zip"), path("dest2")));
        assertEquals("o", FileTools.readFile(path("dest2/ok.txt")));
        assertFalse(new File(path("evil.txt")).exists());
    }

    @Test
    void compressesAndDecompressesText() {
        String text = "压缩文本 compress text";
        assertEquals(text, ZipTools.decompress(ZipTools.compress(text)));
        // Empty text round-trips to empty; null gives null both ways.
        assertEquals("", ZipTools.decompress(ZipTools.compress("")));
        assertNull(ZipTools.compress(null));
        assertNull(ZipTools.decompress(null));

        String compressed = ZipTools.compress(text);
        // A truncated compressed string is expected to give null rather than throw.
        assertNull(ZipTools.decompress(compressed.substring(0, compressed.length() / 2)));
    }
}
