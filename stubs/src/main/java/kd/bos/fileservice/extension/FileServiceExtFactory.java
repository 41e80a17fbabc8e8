/* Stand-in for the host platform: the attachment file service's extension, over the same in-memory store. */
package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

public class FileServiceExtFactory {
    private FileServiceExtFactory() {
    }

    public static FileService getAttachFileServiceExt() {
        return FileServiceFactory.getAttachmentFileService();
    }
}
