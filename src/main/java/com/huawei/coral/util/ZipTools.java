/*
 * Packs files and directory trees into zip archives, unpacks zip archives onto disk, and turns
 * strings into Base64 text of deflated UTF-8 bytes and back. The archive writers first make the
 * target's parent directory with FileTools.mkdirs, open the target with CREATE and
 * TRUNCATE_EXISTING, and add one entry per file. Directory trees go through walkFileTree, which
 * names each entry relative to the source or to its parent. zipDirectoryWithHiddenFile uses its
 * own recursion that also writes directory entries. compress and decompress pair up: the text
 * compress returns is the input decompress expects.
 */
package com.huawei.coral.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compress and decompress files.
 *
 */
public class ZipTools {
    private static final Logger log = LoggerFactory.getLogger(ZipTools.class);
    /**
     * Chunk size for the copy loop, for each deflate and inflate call, and the starting capacity
     * of the compress output buffer.
     */
    private static final int BUFFER_SIZE=1024;

    /**
     * Compresses a file.
     *
     * @param sourceFile File to be compressed
     * @param compressFile Compressed file
     * @return True if the compression is successful.
     * @throws IOException
     */
    public static boolean zipFile(String sourceFile, String compressFile)
        throws IOException {
        // For a plain file containSelf has no effect, because only the directory branch of zip
        // reads it.
        return zip(sourceFile, compressFile, true);
    }

    /**
     * Compresses multiple files.
     *
     * @param srcFiles Files to be compressed
     * @param compressFile Compressed file
     * @return True if the compression is successful.
     * @throws IOException
     */
    public static boolean zipMultipleFiles(List<String> srcFiles, String compressFile)
        throws IOException {
        // Bad input is reported by returning false rather than throwing, so callers must check the
        // result.
        if (srcFiles == null || srcFiles.isEmpty() || StringUtils.isEmpty(compressFile)) {
            log.error("invalid params of sourceFile or compressFile");
            return false;
        }

        // Only the name suffix is checked, and the check is case-sensitive, so "a.ZIP" is
        // rejected.
        if (!isZipEnd(compressFile)) {
            log.error("compress file name is not zip end");
            return false;
        }

        // Made absolute so that getParentFile is not null for a bare name such as "out.zip".
        File zipFile = new File(compressFile).getAbsoluteFile();

        // create parent dirs
        FileTools.mkdirs(zipFile.getParentFile());

        // open write out stream
        try (OutputStream outputStream = Files.newOutputStream(zipFile.toPath(),StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING);
            ZipOutputStream zipOutStream = new ZipOutputStream(outputStream)) {
            // Each entry is named by the file's base name only. Two sources with the same name,
            // such as a/x.txt and b/x.txt, give a duplicate entry name, and putNextEntry then
            // throws ZipException.
            for (String sourceFile : srcFiles) {
                // write each file to zip file
                File file = new File(sourceFile);
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutStream.putNextEntry(zipEntry);
                // Files.copy writes the bytes into the current entry. The next putNextEntry, or
                // closing the stream, finishes that entry.
                Files.copy(file.toPath(), zipOutStream);
            }
        }

        // By this point try-with-resources has closed the zip stream, which writes the central
        // directory.
        return true;
    }

    /**
     * Compresses files or directories.
     * @param sourceFilePath File or directory to be compressed
     * @param compressFile Compressed file
     * @param containSelf The root directory of the ZIP package is
     *                    self. True: self directory, False: Subdirectories of self directory.
     * @return True if the compression is successful.
     * @throws IOException
     */
    public static boolean zip(String sourceFilePath, String compressFile, boolean containSelf)
        throws IOException {
        if (StringUtils.isEmpty(sourceFilePath) || StringUtils.isEmpty(compressFile)) {
            log.error("invalid params of sourceFile or compressFile");
            return false;
        }

        File sourceFile = new File(sourceFilePath);
        File zipFile = new File(compressFile).getAbsoluteFile();
        Path srcPath = sourceFile.toPath();
        if (!Files.exists(srcPath)) {
            log.error("sourceFile is not exist");
            return false;
        }

        // create parent dirs
        FileTools.mkdirs(zipFile.getParentFile());

        // open write out stream
        try (OutputStream outputStream = Files.newOutputStream(zipFile.toPath(),StandardOpenOption.CREATE,
            StandardOpenOption.TRUNCATE_EXISTING);
            ZipOutputStream zipOutStream = new ZipOutputStream(outputStream)) {
            // If the source is neither a regular file nor a directory, no entries are written, but
            // the archive is still created and true is returned.
            if (sourceFile.isFile()) {
                ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                zipOutStream.putNextEntry(zipEntry);
                Files.copy(srcPath, zipOutStream);
            } else if (sourceFile.isDirectory()) {
                // With containSelf, entry names start at the source's parent. This rejects an
                // archive placed directly inside the source directory, for example zipping /data/x
                // into /data/x/x.zip. isSameFile resolves both paths before comparing them.
                if (containSelf && Files.isSameFile(srcPath, zipFile.getParentFile().toPath())) {
                    log.error("The path of the compressed file cannot be the same as the current directory.");
                    return false;
                }
                walkFileTree(srcPath, zipOutStream, containSelf);
            }
        }
        return true;
    }

    /**
     * Only files are visited, so directories get no entries of their own and empty directories do
     * not appear in the archive.
     */
    private static void walkFileTree(Path srcPath, ZipOutputStream zipOutStream, boolean containSelf)
        throws IOException {
        Files.walkFileTree(srcPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Hidden files are left out. From visitFile this result acts like CONTINUE, so the
                // walk goes on with the next file.
                if (file.toFile().isHidden()) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                // Example: with srcPath /data/logs and file /data/logs/a/b.txt, containSelf true
                // gives "logs/a/b.txt" and false gives "a/b.txt".
                Path relatePath = containSelf ? srcPath.getParent() : srcPath;
                // Backslashes become forward slashes, the separator zip entry names use.
                ZipEntry zipEntry = new ZipEntry(relatePath.relativize(file).toString().replace("\\", "/"));
                // The size is taken from disk before copying. ZipOutputStream checks it against
                // the bytes written when the entry closes, so a file that changes size during the
                // copy makes the write fail.
                zipEntry.setSize(Files.size(file));
                // NOFOLLOW_LINKS takes the modification time of a link itself rather than of its
                // target.
                zipEntry.setTime(Files.getLastModifiedTime(file, LinkOption.NOFOLLOW_LINKS).toMillis());
                zipOutStream.putNextEntry(zipEntry);
                Files.copy(file, zipOutStream);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Same as zip with containSelf true, so the directory's own name is the top-level folder in
     * the archive.
     */
    public static void zipDirectory(String sourceDir, String compressFile)
            throws IOException {
        zip(sourceDir, compressFile, true);
    }

    /**
     * Unlike walkFileTree, this path includes hidden files and writes explicit directory entries,
     * so empty directories are kept. The root entry is named after the source itself. No suffix or
     * existence check is made.
     */
    public static void zipDirectoryWithHiddenFile(String sourcePath, String zipPath) throws IOException {
        FileOutputStream fos = null;
        ZipOutputStream zipOut = null;
        try {
            fos = new FileOutputStream(zipPath);
            zipOut = new ZipOutputStream(fos);
            File fileToZip = new File(sourcePath);
            zipFileWithHiddenFile(fileToZip, fileToZip.getName(), zipOut);
        } finally {
            // zipOut is closed first so the central directory is written before the file stream
            // closes. Closing fos again afterwards does nothing further.
            if (zipOut != null) {
                zipOut.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    private static void zipFileWithHiddenFile(File fileToZip, String fileName,
        ZipOutputStream zipOut) throws IOException {
        if (fileToZip.isDirectory()) {
            // A directory entry needs a trailing "/" for ZipEntry.isDirectory to report it as one.
            // This check keeps the slash from being doubled.
            if (fileName.endsWith("/")) {
                zipOut.putNextEntry(new ZipEntry(fileName));
                zipOut.closeEntry();
            } else {
                zipOut.putNextEntry(new ZipEntry(fileName + "/"));
                zipOut.closeEntry();
            }
            File[] children = fileToZip.listFiles();
            for (File childFile : children) {
                // Names build up by path, for example "root/sub/file.txt".
                zipFileWithHiddenFile(childFile, fileName + "/" + childFile.getName(), zipOut);
            }
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileToZip);
            ZipEntry zipEntry = new ZipEntry(fileName);
            zipOut.putNextEntry(zipEntry);
            byte[] bytes = new byte[BUFFER_SIZE];
            int length;
            // read returns -1 at end of file, which ends the loop. The entry is finished by the
            // next putNextEntry or by close.
            while ((length = fis.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Decompresses a zip file.
     *
     * @param srcZipFile Compressed file
     * @param destPath Destination decompressed file
     * @return True if the decompression is successful.
     * @throws IOException
     */
    public static boolean unzipFile(String srcZipFile, String destPath)
        throws IOException {
        if (StringUtils.isEmpty(srcZipFile) || StringUtils.isEmpty(destPath)) {
            log.error("invalid params of compressFile or destPath");
            return false;
        }

        if (!isZipEnd(srcZipFile)) {
            log.error("compress file name is not zip end");
            return false;
        }

        // create dest directory
        FileTools.mkdirs(destPath);

        // open read file stream
        try (InputStream inputStream = Files.newInputStream(Paths.get(srcZipFile),
            StandardOpenOption.READ);
            ZipInputStream zipInStream = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            // iterate each file in the zip
            while ((entry = zipInStream.getNextEntry()) != null) {
                // Any name containing two dots in a row is skipped, whether or not it is a parent
                // reference.
                String zipPath = entry.getName();
                // skip names with path traversal attack risks.
                if (zipPath.contains("..")) {
                    continue;
                }

                // Entry names are resolved under destPath, so "a/b.txt" lands in destPath/a/b.txt.
                Path path = Paths.get(destPath, zipPath);
                if (entry.isDirectory()) {
                    // create directory
                    Files.createDirectories(path);
                } else {
                    // create parent directory
                    FileTools.mkdirs(path.toFile().getParentFile());
                    // copy file
                    Files.copy(zipInStream, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        return true;
    }

    /**
     * Returns false for null or empty names as well as for names without the suffix.
     */
    private static boolean isZipEnd(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            log.error("invalid file name");
            return false;
        }
        return fileName.endsWith(".zip");
    }

    /**
     * Compresses a string.
     *
     * @param originStr Source string.
     * @return Compressed string.
     */
    public static String compress(String originStr) {
        if (null == originStr) {
            return null;
        }
        // BEST_COMPRESSION trades speed for the smallest output.
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);

        compresser.setInput(originStr.getBytes(StandardCharsets.UTF_8));
        // finish marks the end of input. Without it finished() never becomes true and the loop
        // below would not end.
        compresser.finish();
        byte[] output={};
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream(BUFFER_SIZE)){
            while (!compresser.finished()) {
                int count = compresser.deflate(buffer);
                byteArrayOutputStream.write(buffer, 0, count);
            }
            output=byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            output=null;
        }

        // Releases the deflater's native zlib memory, which is not freed when the loop ends.
        compresser.end();
        // Base64 keeps the binary deflate output safe to store or send as text.
        return Base64.encodeBase64String(output);
    }

    /**
     * decompress a string.
     *
     * @param compressedStr Compressed string.
     * @return Decompressed string.
     */
    public static String decompress(String compressedStr){
        if (null == compressedStr) {
            return null;
        }

        String decompressed =null;

        byte[] compressedBytes = Base64.decodeBase64(
            compressedStr.getBytes(StandardCharsets.UTF_8));
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(compressedBytes);
        // The starting capacity is the compressed length, and the buffer grows as inflated output
        // exceeds it.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(compressedBytes.length)){
            byte[] buf = new byte[BUFFER_SIZE];
            while (!decompresser.finished()) {
                int count = decompresser.inflate(buf);
                // input ended before the compressed stream was complete
                if (count == 0 && !decompresser.finished() && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                bos.write(buf, 0, count);
            }
            // Decoded as UTF-8 to match the encoding used in compress.
            decompressed = bos.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | DataFormatException e) {
            // Malformed or truncated data gives null instead of an exception.
            decompressed =null;
        }

        // Frees the inflater's native memory on both the success and failure paths.
        decompresser.end();
        return decompressed;
    }
}
