/*
 * Result of matching an adjustment file version: the version found, or why none was found.
 */
package kd.sdk.swc.hcdm.common.dto.adjfile;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.enums.AdjfileNotFoundErrorEnum;

/**
 * Found and not-found fields are set independently, and nothing stops both being filled or both
 * left null, so a reader should test adjfileVersion for null before relying on it.
 */
public class AdjfileMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Echoes AdjFileMatchParam.unionId so a batch of results can be matched back to their
     * requests.
     */
    private String unionId;
    private String adjFileNumber;
    /**
     * The getter returns the held DynamicObject itself, so changes made through it are seen by
     * every holder of this result.
     */
    private DynamicObject adjfileVersion;
    private DynamicObject stdScmVersion;
    private String adjFileNotFoundMsg;
    /**
     * Typed counterpart of adjFileNotFoundMsg; null when unset, and not derived from the message.
     */
    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAdjFileNumber() {
        return adjFileNumber;
    }

    public void setAdjFileNumber(String adjFileNumber) {
        this.adjFileNumber = adjFileNumber;
    }

    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    public DynamicObject getStdScmVersion() {
        return stdScmVersion;
    }

    public void setStdScmVersion(DynamicObject stdScmVersion) {
        this.stdScmVersion = stdScmVersion;
    }

    public String getAdjFileNotFoundMsg() {
        return adjFileNotFoundMsg;
    }

    public void setAdjFileNotFoundMsg(String adjFileNotFoundMsg) {
        this.adjFileNotFoundMsg = adjFileNotFoundMsg;
    }

    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }
}
