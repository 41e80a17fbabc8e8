/*
 * Packs named byte arrays into one in-memory zip archive and returns its bytes. Any I/O failure is
 * turned into a business exception.
 */
package kd.swc.hcdm.business.application.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.Pair;

public class FileHelper {

    private static final Log LOGGER = LogFactory.getLog(FileHelper.class);

    public static byte[] zipFiles(List<Pair<String, byte[]>> subFileList) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            try (ZipOutputStream out = new ZipOutputStream(bos);) {
                // Each pair becomes one deflated entry named by its key. A repeated name makes
                // putNextEntry throw ZipException, which the catch below handles.
                for (Pair<String, byte[]> subFile : subFileList) {
                    ZipEntry entry = new ZipEntry(subFile.getKey());
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);
                    out.write(subFile.getValue());
                    // 执行关闭操作
                    out.closeEntry();
                    out.flush();
                }
                // Closing the zip stream before reading the buffer writes the archive's end
                // records. Bytes read before this point would not form a complete archive.
                out.close();
                byte[] bytes = bos.toByteArray();
                bos.close();
                return bytes;
            }
        } catch (IOException ex) {
            LOGGER.error("压缩文件流处理失败", ex);
            // The caught IOException is wrapped with a user message that asks the user to check
            // for duplicate file names, the case described above.
            throw new KDBizException(ex, new ErrorCode("", ResManager.loadKDString("生成压缩文件失败，请检查文件名是否重复。", "AdjApprovalApplicationService_7", "swc-hcdm-business", new Object[0])));
        }
    }
}
