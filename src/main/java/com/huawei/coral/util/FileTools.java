/*
 * Static file helpers over commons-io FileUtils, whose inherited methods (copyToDirectory,
 * forceDelete, toFile, copyDirectory) are called unqualified. They create directories, list and
 * move directory contents, read and write text with UTF-8 as the default charset, and copy
 * classpath resources to disk from either a directory or a jar. They also walk trees, resolve
 * paths without following symbolic links, and search depth-first for a named directory or file.
 * Searches report no match as null rather than throwing.
 */
package com.huawei.coral.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件操作工具类.
 */
@Slf4j
public class FileTools extends FileUtils {
    private static final String UTF_8 = "UTF-8";

    @SneakyThrows
    public static void mkdirs(File file) {
        if (!file.exists()) {
            boolean mkdirResult = file.mkdirs();
            if (!mkdirResult) {
                log.error("make dir error, path:{}", file.getCanonicalPath());
            }
        }
    }

    public static void mkdirs(String path) {
        mkdirs(new File(path));
    }

    /**
     * Returns bare names of the direct children. A missing path, a plain file or an unreadable
     * directory makes listFiles return null, which yields an empty list.
     */
    public static ArrayList<String> getFiles(String filepath) {
        ArrayList<String> files = new ArrayList<String>();
        File f = new File(filepath);
        File[] tempLists = f.listFiles();
        if (tempLists == null) {
            return files;
        }
        for (File fileTemp : tempLists) {
            files.add(fileTemp.getName());
        }
        return files;
    }

    /**
     * A missing source is skipped silently, leaving destFile untouched.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (srcFile.exists()) {
            FileUtils.copyFile(srcFile, destFile);
        }
    }

    /**
     * With false, the copy gets a fresh last-modified time instead of the source's.
     */
    public static void copyFileToDirectory(String srcFile, String destDir) throws IOException {
        FileUtils.copyFileToDirectory(new File(srcFile), new File(destDir), false);
    }

    /**
     * Moves direct children one by one, copying each into destDir and then deleting the original.
     * A failure part-way leaves earlier children moved and later ones in place; sourceDir itself
     * remains.
     */
    public static void moveDirectory(String sourceDir, String destDir) throws IOException {
        List<String> files = getFiles(sourceDir);
        for (String file : files) {
            // getFiles gives bare names, so the path is rebuilt, e.g. "in" and "a.txt" give
            // "in/a.txt" on Unix.
            File srcFile = new File(String.format(Locale.ROOT, "%s%s%s", sourceDir, File.separator, file));
            copyToDirectory(srcFile, new File(destDir));
            forceDelete(srcFile);
        }
    }

    public static void delDirectory(String dirName) throws IOException {
        deleteDirectory(new File(dirName));
    }

    public static String readResourceFile(String filePath) {
        return readResourceFile(filePath, UTF_8);
    }

    /**
     * The class loader resolves filePath relative to the classpath root. A missing resource and an
     * IOException both give null, while an unknown charset name throws from Charset.forName.
     */
    public static String readResourceFile(String filePath, String charsetName) {
        try (InputStream in = FileTools.class.getClassLoader().getResourceAsStream(filePath)) {
            if (in == null) {
                return null;
            }
            return IOUtils.toString(in, Charset.forName(charsetName));
        } catch (IOException e) {
            return null;
        }
    }

    public static void copyResourceFile(String srcFileUnderResources, String destFile) throws IOException {
        copyResourceFile(srcFileUnderResources, new File(destFile));
    }

    /**
     * A missing resource returns without creating destFile.
     */
    public static void copyResourceFile(String srcFileUnderResources, File destFile) throws IOException {
        InputStream inputStream = FileTools.class.getClassLoader().getResourceAsStream(srcFileUnderResources);
        if (inputStream == null) {
            return;
        }
        copyInputStreamToFile(inputStream, destFile);
    }

    /**
     * A jar: connection means the resources are packaged, so entries are copied one by one; any
     * other URL is treated as a directory on disk. The directory must be on the classpath, since
     * getResource returns null otherwise.
     */
    public static void copyResourceDir(String srcDirUnderResources, String destDir) throws IOException {
        URL url = FileTools.class.getClassLoader().getResource(srcDirUnderResources);
        URLConnection urlConnection = url.openConnection();
        if (urlConnection instanceof JarURLConnection) {
            copyJarResources((JarURLConnection) urlConnection, destDir);
        } else {
            copyFileResources(url, destDir);
        }
    }

    private static void copyFileResources(URL url, String targetDir) throws IOException {
        File srcDir = toFile(url);
        copyDirectory(srcDir, new File(targetDir));
    }

    /**
     * Copies every file entry under the connection's entry name with that prefix removed: with
     * name "tpl/", entry "tpl/a/b.txt" goes to targetDir/a/b.txt. Directory entries end in "/" and
     * are skipped. Each file is re-read by name through the class loader, not from this JarFile.
     */
    private static void copyJarResources(JarURLConnection jarURLConnection, String targetDir) throws IOException {
        JarFile jarFile = null;
        try {
            jarFile = jarURLConnection.getJarFile();
            String name = jarURLConnection.getEntryName();
            Enumeration<JarEntry> entrys = jarFile.entries();
            while (entrys.hasMoreElements()) {
                JarEntry entry = entrys.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(name) && !entryName.endsWith("/")) {
                    copyResourceFile(entryName, new File(targetDir, entryName.substring(name.length())));
                }
            }
        } finally {
            if (jarFile != null) {
                jarFile.close();
            }
        }
    }

    public static String readFile(String filePath) throws IOException {
        return readFile(filePath, UTF_8);
    }

    /**
     * Unlike readResourceFile, a missing or unreadable file throws IOException instead of giving
     * null.
     */
    public static String readFile(String filePath, String charsetName) throws IOException {
        return FileUtils.readFileToString(new File(filePath), Charset.forName(charsetName));
    }

    public static void writeFile(String destFile, String fileData) throws IOException {
        writeFile(destFile, fileData, UTF_8);
    }

    public static void writeFile(String destFile, String fileData, String charsetName) throws IOException {
        writeFile(new File(destFile), fileData, charsetName);
    }

    public static void writeFile(File destFile, String fileData) throws IOException {
        writeFile(destFile, fileData, UTF_8);
    }

    public static void writeFile(File destFile, String fileData, String charsetName) throws IOException {
        FileUtils.writeStringToFile(destFile, fileData, Charset.forName(charsetName));
    }

    public static void listDeeply(File file, Consumer<File> consumer) {
        // The lambda takes one batch of files and returns the next batch to visit: the children of
        // the batch's directories. A directory whose listFiles is null adds nothing.
        CollectTools.listDeeply(Collections.singletonList(file), childFiles -> {
            List<File> tempList = new ArrayList<>();
            for (File childFile : childFiles) {
                if (childFile.isDirectory()) {
                    File[] tmpFiles = childFile.listFiles();
                    Optional.ofNullable(tmpFiles).ifPresent(files -> tempList.addAll(Arrays.asList(files)));
                } else if (file.exists()) {
                    consumer.accept(childFile);
                }
            }
            return tempList;
        });
    }

    // 获取文件的规范路径，路径中含软链接时返回绝对路径
    public static String getCanonicalPath(File file) {
        // Null gives null, and an IOException while resolving falls back to the absolute path.
        if (file == null) {
            return null;
        }

        try {
            // Keeps the link unresolved: if /data links to /mnt/disk, /data/x stays /data/x rather
            // than /mnt/disk/x.
            if (hasSymlink(file)) {
                log.info("absolutePath:{},canonicalPath:{}", file.getAbsolutePath(), file.getCanonicalPath());
                return file.getAbsolutePath();
            } else {
                return file.getCanonicalPath();
            }
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Tests the path and then each parent taken from the path string. A relative path like "a/b"
     * checks only "a/b" and "a", not the working directory's ancestors.
     */
    public static boolean hasSymlink(File file) {
        File temp = file;
        do {
            if (Files.isSymbolicLink(temp.toPath())) {
                return true;
            }
            temp = temp.getParentFile();
        } while (temp != null);

        return false;
    }

    /**
     * 从当前目录开始递归查找想要的子目录，如果该目录包含在omitDirs之中，该目录和该目录之下的子目录相当于被过滤；否则继续往下寻找.
     *
     * @param subDirName 要搜寻的目录名称
     * @param omitDirs   要过滤的目录列表，目录名称
     * @return 返回目录路径，找不到返回null
     */
    public static String findSubDirectory(String subDirName, List<String> omitDirs) {
        return findSubDirectory(".", subDirName, omitDirs);
    }

    /**
     * 从baseDirPath位置目录开始递归查找想要的子目录，如果该目录包含在omitDirs之中，该目录和该目录之下的子目录相当于被过滤；否则继续往下寻找.
     *
     * @param baseDirPath 根目录路径
     * @param subDirName  要搜寻的目录名称
     * @param omitDirs    要过滤的目录列表，目录名称
     * @return 返回目录路径，找不到返回null
     */
    public static String findSubDirectory(String baseDirPath, String subDirName, List<String> omitDirs) {
        // Pre-order depth-first: this directory's own name is tested first, even when it is listed
        // in omitDirs. Child directories follow in listFiles order, and omitted names are skipped
        // together with their subtrees. The result is baseDirPath joined with child names, e.g.
        // "./src/gen" from base ".".
        File currentDir = new File(baseDirPath);
        if (!currentDir.isDirectory()) {
            return null;
        }
        if (currentDir.getName().equals(subDirName)) {
            return baseDirPath;
        }

        File[] files = currentDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (omitDirs == null || !omitDirs.contains(file.getName())) {
                    String matchDirName = findSubDirectory(baseDirPath + File.separator + file.getName(), subDirName, omitDirs);
                    if (matchDirName != null) {
                        return matchDirName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从当前目录开始递归查找想要的文件，先按名称顺序查找子目录，再匹配当前目录下的文件.
     *
     * @param fileName 要搜寻的文件名称
     * @param omitDirs 要过滤的目录列表，目录名称
     * @return 返回文件路径，找不到返回null
     */
    public static String findFile(String fileName, List<String> omitDirs) {
        return findFile(".", fileName, omitDirs);
    }

    /**
     * 从baseDirPath位置目录开始递归查找想要的文件，先按名称顺序查找子目录，再匹配当前目录下的文件.
     *
     * @param baseDirPath 根目录路径
     * @param fileName    要搜寻的文件名称
     * @param omitDirs    要过滤的目录列表，目录名称
     * @return 返回文件路径，找不到返回null
     */
    public static String findFile(String baseDirPath, String fileName, List<String> omitDirs) {
        File currentDir = new File(baseDirPath);
        if (!currentDir.isDirectory()) {
            return null;
        }

        File[] files = currentDir.listFiles();
        if (files == null) {
            return null;
        }
        // 排序会写回files数组：目录在前，同类按名称排序
        List<File> fileList = Arrays.asList(files);
        // Names compare with String.compareTo, so the order is case-sensitive: "B" sorts before
        // "a".
        fileList.sort((o1, o2) -> {
            if (o1.isDirectory() && o2.isFile()) {
                return -1;
            }
            if (o1.isFile() && o2.isDirectory()) {
                return 1;
            }
            return o1.getName().compareTo(o2.getName());
        });

        if (fileList.isEmpty()) {
            return null;
        }

        // Directories come first, so a match in a subdirectory wins over the same name here: with
        // ./a/x.txt and ./x.txt, findFile("x.txt", null) returns "./a/x.txt". A non-omitted
        // directory named fileName also matches once the search inside it finds nothing.
        for (File file : files) {
            if (file.isDirectory()) {
                if (omitDirs != null && omitDirs.contains(file.getName())) {
                    continue;
                }
                String filePath = findFile(baseDirPath + File.separator + file.getName(), fileName, omitDirs);
                if (filePath != null) {
                    return filePath;
                }
            }
            if (file.getName().equals(fileName)) {
                return baseDirPath + File.separator + fileName;
            }
        }
        return null;
    }
}
