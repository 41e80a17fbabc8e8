/* Stand-in for the host platform: the description of one attachment to bind to a row. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Plain holder of one attachment's key, entity number, file name, storage path, size, description
 * and creator id; AttachmentServiceHelper.genBindingParam copies these into the binding map it
 * builds, with a null description becoming an empty string.
 */
public class AttDto {
    private String attKey;
    private String createUserId;
    private LocaleString description;
    private String entityNumber;
    private String entryPkId;
    private String fileName;
    private String path;
    private long size;

    public String getAttKey() {
        return attKey;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setEntryPkId(String entryPkId) {
        this.entryPkId = entryPkId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
