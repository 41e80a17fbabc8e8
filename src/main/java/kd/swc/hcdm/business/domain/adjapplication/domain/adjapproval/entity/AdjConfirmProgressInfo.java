/*
 * Progress of an offline salary adjustment confirmation task, kept in the hcdm app cache under
 * taskUuId + "_progress" for the page that polls it: counts, status (0 running, 1 finished), start
 * date, the attachments produced, and the final outcome and message.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A new object has zero counts, status 0, no start date, a null attachment list, issuccess false
 * and no message until the task sets them.
 */
public class AdjConfirmProgressInfo implements Serializable {
    /**
     * Kept at 1 so a copy serialized into the cache can still be read while the class keeps
     * compatible fields.
     */
    private static final long serialVersionUID = 1L;

    private int total;

    private int finish;

    private int success;

    private int fail;

    private int status;

    private Date startDate;

    /**
     * Null until set; pages reading it must handle null as well as an empty list.
     */
    private List<Map<String, Object>> attachmentSuccessList;

    /**
     * With a boolean field named issuccess, the accessors become isIssuccess and setIssuccess, so
     * bean-based serializers see the property as issuccess.
     */
    private boolean issuccess;

    private String message;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public List<Map<String, Object>> getAttachmentSuccessList() {
        return attachmentSuccessList;
    }

    public void setAttachmentSuccessList(List<Map<String, Object>> attachmentSuccessList) {
        this.attachmentSuccessList = attachmentSuccessList;
    }

    public boolean isIssuccess() {
        return issuccess;
    }

    public void setIssuccess(boolean issuccess) {
        this.issuccess = issuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
