/*
 * Runs a round trip through the utility classes in a fresh temporary directory: writes one text
 * file under docs, zips that folder and unzips it elsewhere, compresses a short string and
 * restores it, prints a generated id, and deletes the whole directory at the end.
 */
import java.io.File;
import java.nio.file.Files;

import com.huawei.coral.util.FileTools;
import com.huawei.coral.util.MergeTools;
import com.huawei.coral.util.SnowflakeIdWorker;
import com.huawei.coral.util.ZipTools;

/**
 * 示例：在临时目录中调用几个工具类并打印结果.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String dir = Files.createTempDirectory("coral-example").toString();
        String source = MergeTools.mergePath(dir, "docs");
        FileTools.writeFile(MergeTools.mergePath(source, "hello.txt"), "你好, coral");
        System.out.println("files: " + FileTools.getFiles(source));

        String zip = MergeTools.mergePath(dir, "docs.zip");
        ZipTools.zipDirectory(source, zip);
        System.out.println("zipped: " + new File(zip).length() + " bytes");
        ZipTools.unzipFile(zip, MergeTools.mergePath(dir, "unzipped"));
        // The extra docs level comes from zipDirectory storing entries under the source folder's
        // own name.
        System.out.println("unzipped: " + FileTools.readFile(MergeTools.mergePath(dir, "unzipped", "docs", "hello.txt")));

        String compressed = ZipTools.compress("coral coral coral coral");
        System.out.println("compressed: " + compressed + " -> " + ZipTools.decompress(compressed));
        System.out.println("id: " + SnowflakeIdWorker.generateId());
        FileTools.delDirectory(dir);
    }
}
