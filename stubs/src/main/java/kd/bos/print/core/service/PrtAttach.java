/* Stand-in for the host platform: the files a print job produced, one detail per printed document. */
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    private final String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public static class AttachDetail {
        private final String attachId;
        private final String fileName;
        private final String filePath;

        public AttachDetail(String attachId, String fileName, String filePath) {
            this.attachId = attachId;
            this.fileName = fileName;
            this.filePath = filePath;
        }

        public String getAttachId() {
            return attachId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
