/*
 * Unpacks zip archives from a reopenable input stream and either lists file names or reads every
 * file into memory. Each public call first decodes entry names as UTF-8. Only if that attempt
 * fails with IllegalArgumentException does it open a fresh stream and retry with GBK, and it
 * returns an empty list if both fail. Directories are dropped and names keep only their last path
 * segment, so files in different folders can share a name.
 */
package kd.swc.hcdm.business.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 *
 * zip文件解压处理
 *
 */
public class ZipUtils {

    private static final Log log = LogFactory.getLog(ZipUtils.class);

    // 常用编码
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final Charset GBK = Charset.forName("GBK");
    // 解压上限：条目数与解压后总字节数
    private static final int MAX_ENTRY_COUNT = 10000;
    /**
     * 256 × 1024 × 1024 = 268,435,456 decompressed bytes across all entries of one extractAll
     * attempt.
     */
    private static final long MAX_TOTAL_SIZE = 256L * 1024 * 1024;
    private ZipUtils() {

    }

    /**
     * 判断是否为zip文件
     * @param fileName 文件名称
     * @return 是 true，否 false
     */
    public static boolean isZipFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Only the name suffix is checked, case-insensitively: "Data.ZIP" matches, while a real
        // archive named without ".zip" does not.
        return fileName.toLowerCase().endsWith(".zip");
    }

    /**
     * 获取zip文件中的所有条目名称
     * 支持UTF-8和GBK自动编码识别
     *
     * @param inputStreamSupplier zip文件输入流提供者
     * @return 条目名称列表
     */
    public static List<String> getEntryNames(InputStreamSupplier inputStreamSupplier) {
        // 尝试多种编码，返回第一个有结果的
        List<String> result = tryGetEntryNames(inputStreamSupplier, UTF8);
        // null comes back only from the IllegalArgumentException path; an archive with no files
        // yields an empty list, which stops here without trying GBK.
        if (result == null) {
            result = tryGetEntryNames(inputStreamSupplier, GBK);
        }
        return result != null ? result : new ArrayList<>();
    }

    /**
     * 提取zip文件中所有文件的名称和内容
     * 支持UTF-8和GBK自动编码识别
     *
     * @param inputStreamSupplier zip文件输入流提供者
     * @return 文件名称和内容列表
     */
    public static List<ZipFileEntry> extractAll(InputStreamSupplier inputStreamSupplier) {
        // 尝试多种编码，返回第一个有结果的
        List<ZipFileEntry> result = tryExtractAll(inputStreamSupplier, UTF8);
        if (result == null) {
            result = tryExtractAll(inputStreamSupplier, GBK);
        }
        return result != null ? result : new ArrayList<>();
    }

    // ==================== 私有辅助方法 ====================

    /**
     * 使用指定编码尝试获取条目名称
     * @param inputStreamSupplier 输入流提供者
     * @param charset 编码
     * @return 条目名称列表，如果编码不匹配则返回null
     */
    private static List<String> tryGetEntryNames(InputStreamSupplier inputStreamSupplier, Charset charset) {
        // The supplier is called once per attempt, and try-with-resources closes the stream, so it
        // must return a new stream on each call.
        try (InputStream is = inputStreamSupplier.get();
             ZipInputStream zis = new ZipInputStream(is, charset)) {
            List<String> entryNames = new ArrayList<>();
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // 提取文件名：去除目录路径
                entryNames.add(extractFileName(entry.getName()));
                zis.closeEntry();
            }

            return entryNames;

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException通常表示条目名称与此编码不匹配
            // 此编码无法识别，返回null尝试下一个编码
        } catch (Exception e) {
            log.error("tryGetEntryNames error, charset={}", charset, e);
            // Any other failure, such as an IOException from the supplier, is rethrown instead of
            // being retried with the next charset.
            throw new IllegalStateException("tryGetEntryNames error, charset=" + charset, e);
        }
        return null;
    }

    /**
     * 使用指定编码尝试提取所有文件
     * @param inputStreamSupplier 输入流提供者
     * @param charset 编码
     * @return 文件列表，如果编码不匹配则返回null
     */
    private static List<ZipFileEntry> tryExtractAll(InputStreamSupplier inputStreamSupplier, Charset charset) {
        try (InputStream is = inputStreamSupplier.get();
             ZipInputStream zis = new ZipInputStream(is, charset)) {
            List<ZipFileEntry> result = new ArrayList<>();
            ZipEntry entry;
            long totalSize = 0L;

            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // 提取文件名：去除目录路径
                String fileName = extractFileName(entry.getName());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The copy limit is the remaining budget plus one byte, so an oversized entry is
                // read only far enough to push totalSize past the cap. Example: with totalSize at
                // MAX_TOTAL_SIZE − 10, at most 11 bytes are copied, and a 100-byte entry reaches
                // MAX_TOTAL_SIZE + 1 and fails the check.
                totalSize += IOUtils.copyLarge(zis, out, 0L, MAX_TOTAL_SIZE - totalSize + 1);
                // The count test runs before the add, so 10,000 files pass and the 10,001st
                // throws. That IllegalStateException is caught by the generic catch below and
                // rethrown, so no GBK retry happens.
                if (result.size() >= MAX_ENTRY_COUNT || totalSize > MAX_TOTAL_SIZE) {
                    throw new IllegalStateException("zip content exceeds the extraction limit");
                }
                byte[] content = out.toByteArray();
                result.add(new ZipFileEntry(fileName, content));
                zis.closeEntry();
            }

            return result;

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException通常表示条目名称与此编码不匹配
            // 此编码无法识别，返回null尝试下一个编码
        } catch (Exception e) {
            log.error("tryExtractAll error, charset={}", charset, e);
            throw new IllegalStateException("tryExtractAll error, charset=" + charset, e);
        }
        return null;
    }

    /**
     * 提取文件名
     * 去除目录路径，只保留文件名
     * @param fullPath 完整路径
     * @return 文件名
     */
    private static String extractFileName(String fullPath) {
        if (fullPath == null) {
            return "";
        }
        // 先查找最后一个/
        int lastSlash = fullPath.lastIndexOf('/');
        // A forward slash takes priority: "a\b/c.txt" gives "c.txt", but "a/b\c.txt" gives
        // "b\c.txt", because backslashes are not checked once a slash is found.
        if (lastSlash >= 0) {
            return fullPath.substring(lastSlash + 1);
        }
        // 再查找最后一个反斜杠
        int lastBackSlash = fullPath.lastIndexOf('\\');
        // Only reached for names without '/', such as "dir\x.txt" → "x.txt".
        if (lastBackSlash >= 0) {
            return fullPath.substring(lastBackSlash + 1);
        }
        return fullPath;
    }

    /**
     * zip文件条目
     * 存储文件名和文件内容
     */
    public static class ZipFileEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String fileName;
        private final byte[] content;

        public ZipFileEntry(String fileName, byte[] content) {
            this.fileName = fileName;
            // The array is stored as given, and getContent returns that same array, so a caller's
            // changes show through every accessor.
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public int getSize() {
            // Returns 0 when content is null instead of failing.
            return content != null ? content.length : 0;
        }

        public InputStream getInputStream() {
            // Each call makes a new stream over the same array, so separate readers do not share a
            // read position.
            return new ByteArrayInputStream(content);
        }
    }

    /**
     * 输入流提供者接口
     * 用于延迟获取输入流
     */
    @FunctionalInterface
    public interface InputStreamSupplier {
        /**
         * 获取输入流
         * @return 输入流
         */
        InputStream get() throws IOException;
    }
}
