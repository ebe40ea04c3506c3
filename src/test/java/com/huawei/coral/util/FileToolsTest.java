/*
 * Tests the file helpers in a per-test temporary directory: creating, listing, copying, moving,
 * deleting, charset-aware reading and writing, copying classpath resources from folders and jars,
 * walking trees, symlink-aware paths and searches. Some expected paths are joined with '/',
 * assuming Unix separators.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * FileTools测试.
 */
class FileToolsTest {
    /**
     * Multi-byte text with a trailing newline, so reads must keep line breaks and decode with the
     * right charset.
     */
    private static final String TEXT = "资源内容\n";

    @TempDir
    File dir;

    private String path(String... names) {
        return new File(dir, String.join(File.separator, names)).getPath();
    }

    @Test
    void makesListsAndDeletesDirectories() throws Exception {
        FileTools.mkdirs(path("a", "b"));
        FileTools.mkdirs(new File(dir, "c"));
        assertTrue(new File(path("a", "b")).isDirectory());
        List<String> names = FileTools.getFiles(dir.getPath());
        // Sorted so the check ignores listing order; only the direct children a and c are
        // expected, as bare names.
        Collections.sort(names);
        assertEquals(Arrays.asList("a", "c"), names);
        assertTrue(FileTools.getFiles(path("missing")).isEmpty());

        FileTools.delDirectory(path("a"));
        assertFalse(new File(path("a")).exists());
    }

    @Test
    void copiesFilesAndSkipsMissingSource() throws Exception {
        FileTools.writeFile(path("src", "x.txt"), "x");
        FileTools.writeFile(path("src", "y.txt"), "y");
        FileTools.writeFile(path("src", "sub", "z.txt"), "z");
        FileTools.copyFile(new File(path("src", "x.txt")), new File(path("copy.txt")));
        assertEquals("x", FileTools.readFile(path("copy.txt")));

        // A missing source is expected to be skipped silently.
        FileTools.copyFile(new File(path("none.txt")), new File(path("none-copy.txt")));
        assertFalse(new File(path("none-copy.txt")).exists());

        FileTools.mkdirs(path("dest"));
        // Moves the contents of src into the existing dest, keeping the sub folder, and leaves src
        // with nothing listed.
        FileTools.moveDirectory(path("src"), path("dest"));
        assertEquals("y", FileTools.readFile(path("dest", "y.txt")));
        assertEquals("x", FileTools.readFile(path("dest", "x.txt")));
        assertEquals("z", FileTools.readFile(path("dest", "sub", "z.txt")));
        assertTrue(FileTools.getFiles(path("src")).isEmpty());
    }

    @Test
    void writesAndReadsTextInCharset() throws Exception {
        FileTools.writeFile(path("utf8.txt"), TEXT);
        assertEquals(TEXT, FileTools.readFile(path("utf8.txt")));
        assertArrayEquals(TEXT.getBytes("UTF-8"), Files.readAllBytes(new File(path("utf8.txt")).toPath()));

        // GBK and UTF-8 encode these characters differently, so a wrong charset fails the byte
        // comparison.
        FileTools.writeFile(new File(path("gbk.txt")), TEXT, "GBK");
        assertArrayEquals(TEXT.getBytes(Charset.forName("GBK")), Files.readAllBytes(new File(path("gbk.txt")).toPath()));
        assertEquals(TEXT, FileTools.readFile(path("gbk.txt"), "GBK"));
    }

    @Test
    void readsAndCopiesClasspathResources() throws Exception {
        assertEquals(TEXT, FileTools.readResourceFile("resdir/a.txt"));
        assertNull(FileTools.readResourceFile("resdir/missing.txt"));

        FileTools.copyResourceFile("resdir/a.txt", path("one.txt"));
        assertEquals(TEXT, FileTools.readFile(path("one.txt")));

        FileTools.copyResourceDir("resdir", path("folder"));
        assertEquals(TEXT, FileTools.readFile(path("folder", "a.txt")));
    }

    @Test
    void copiesResourceDirFromJarAndFromFolderWithSpaceInPath() throws Exception {
        // A jar with an explicit directory entry and a nested file, so copying must read jar
        // contents and recreate sub.
        File jar = new File(dir, "res.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("jardir/"));
            out.putNextEntry(new JarEntry("jardir/sub/b.txt"));
            out.write(TEXT.getBytes("UTF-8"));
        }
        copyResourceDirThrough(jar, "jardir", path("out"));
        assertEquals(TEXT, FileTools.readFile(path("out", "sub", "b.txt")));

        // A space and non-ASCII characters are percent-encoded in a file URL, so this copy only
        // works if the resource path is decoded first.
        File folder = new File(dir, "资源 目录");
        FileTools.writeFile(new File(folder, "spacedir/c.txt"), TEXT);
        copyResourceDirThrough(folder, "spacedir", path("out2"));
        assertEquals(TEXT, FileTools.readFile(path("out2", "c.txt")));
    }

    // FileTools从自身的类加载器读取资源，所以由包含该classpath的类加载器加载FileTools
    private static void copyResourceDirThrough(File classpath, String srcDir, String destDir) throws Exception {
        // The chosen classpath comes first, then the code locations of FileTools, commons-io and
        // SLF4J, so the new loader can define FileTools on its own.
        URL[] urls = {classpath.toURI().toURL(), codeSource(FileTools.class), codeSource(FileUtils.class),
            codeSource(LoggerFactory.class)};
        // With the platform loader as parent, the application classpath is hidden, so this loader
        // defines FileTools itself.
        try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
            Class<?> tools = loader.loadClass(FileTools.class.getName());
            // Called by reflection because this FileTools is a different class from the test's
            // own.
            tools.getMethod("copyResourceDir", String.class, String.class).invoke(null, srcDir, destDir);
        }
    }

    private static URL codeSource(Class<?> cls) {
        return cls.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    void listsEachFileLevelByLevel() throws Exception {
        FileTools.writeFile(path("root", "d", "e", "f3.txt"), "3");
        FileTools.writeFile(path("root", "d", "f2.txt"), "2");
        FileTools.writeFile(path("root", "f1.txt"), "1");
        List<String> seen = new ArrayList<>();
        // Only files reach the callback, and the order f1, f2, f3 means each level is handled
        // before the next deeper one.
        FileTools.listDeeply(new File(path("root")), file -> seen.add(file.getName()));
        assertEquals(Arrays.asList("f1.txt", "f2.txt", "f3.txt"), seen);
    }

    @Test
    void givesAbsolutePathWhereSymlinkOnTheWay() throws Exception {
        File real = new File(dir, "real");
        FileTools.writeFile(new File(real, "f.txt"), "f");
        File link = new File(dir, "link");
        Files.createSymbolicLink(link.toPath(), real.toPath());

        File plain = new File(real, "sub/../f.txt");
        assertFalse(FileTools.hasSymlink(plain));
        // With no link on the way the result matches File.getCanonicalPath, with .. resolved.
        assertEquals(plain.getCanonicalPath(), FileTools.getCanonicalPath(plain));

        File linked = new File(link, "f.txt");
        assertTrue(FileTools.hasSymlink(linked));
        // Once a link is on the way the absolute path comes back unresolved, still passing through
        // link.
        assertEquals(linked.getAbsolutePath(), FileTools.getCanonicalPath(linked));
    }

    @Test
    void findsFirstMatchFoldersFirstAndSkipsOmitted() throws Exception {
        FileTools.writeFile(path("base", "target.txt"), "root");
        FileTools.writeFile(path("base", "b", "target.txt"), "b");
        FileTools.writeFile(path("base", "a", "x", "target.txt"), "a");
        String base = path("base");

        // The deep match under a wins over the one directly in base, so subfolders are expected to
        // be searched before files, a ahead of b.
        assertEquals(base + "/a/x/target.txt", FileTools.findFile(base, "target.txt", null));
        assertEquals(base + "/b/target.txt", FileTools.findFile(base, "target.txt", Collections.singletonList("a")));
        assertNull(FileTools.findFile(base, "none.txt", null));

        assertEquals(base + "/a/x", FileTools.findSubDirectory(base, "x", null));
        // x exists only under a, so omitting a leaves no match.
        assertNull(FileTools.findSubDirectory(base, "x", Collections.singletonList("a")));
    }
}
