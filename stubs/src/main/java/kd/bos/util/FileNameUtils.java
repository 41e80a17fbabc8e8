/* Stand-in for the host platform: storage paths for attachment files, unique per call, with a safe file name. */
package kd.bos.util;

import java.util.UUID;

public class FileNameUtils {
    private FileNameUtils() {
    }

    /** "tenant/account/attPk/unique-id/name", the name with characters unfit for a path replaced by "_". */
    public static String getAttachmentFileName(String tenantId, String accountId, Object attPk, String fileName) {
        String safeName = fileName == null ? "file" : fileName.replaceAll("[\\\\/:*?\"<>|\\s&=#%]", "_");
        return tenantId + "/" + accountId + "/" + attPk + "/" + UUID.randomUUID().toString().replace("-", "") + "/"
                + safeName;
    }
}
