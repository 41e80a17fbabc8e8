/*
 * A salary file added to an apply bill, with the standard scheme entry it gets: file and file
 * version, scheme version, salary structure, standard item and its state, match strategy and
 * excess control.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

/**
 * Carries values between steps without logic of its own: every field starts null, each setter
 * overwrites one field, and no setter checks its value or how it relates to the others.
 */
public class AddFileReturnData {

    /**
     * The ids are boxed, so any getter may return null when its setter was never called, and
     * unboxing such a result throws a NullPointerException.
     */
    private Long adjFileId;
    private Long adjFileVId;
    private Long stdScmVersionId;
    private Long salayStructureId;
    /**
     * The four String fields are stored exactly as given, with no check against a fixed set of
     * codes.
     */
    private String matchStrategy;
    private Long standardItemId;
    private String standardItemEnable;
    private String standardItemStatus;
    private String excessControl;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getAdjFileVId() {
        return adjFileVId;
    }

    public void setAdjFileVId(Long adjFileVId) {
        this.adjFileVId = adjFileVId;
    }

    public Long getStdScmVersionId() {
        return stdScmVersionId;
    }

    public void setStdScmVersionId(Long stdScmVersionId) {
        this.stdScmVersionId = stdScmVersionId;
    }

    public Long getSalayStructureId() {
        return salayStructureId;
    }

    public void setSalayStructureId(Long salayStructureId) {
        this.salayStructureId = salayStructureId;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    /**
     * This id and the String fields for the item's enable flag and status describe one standard
     * item, but nothing makes callers set them together.
     */
    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public String getStandardItemEnable() {
        return standardItemEnable;
    }

    public void setStandardItemEnable(String standardItemEnable) {
        this.standardItemEnable = standardItemEnable;
    }

    public String getStandardItemStatus() {
        return standardItemStatus;
    }

    public void setStandardItemStatus(String standardItemStatus) {
        this.standardItemStatus = standardItemStatus;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }
}
