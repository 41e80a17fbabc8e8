/* Stand-in for the host platform: hands out the one in-memory attachment file service. */
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService();

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
