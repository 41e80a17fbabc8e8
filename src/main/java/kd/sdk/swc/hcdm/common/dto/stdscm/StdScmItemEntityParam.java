/*
 * Key of a salary scheme entry to match: scheme version, salary structure and standard item;
 * unionId keys the answer.
 */
package kd.sdk.swc.hcdm.common.dto.stdscm;

import java.io.Serializable;

/**
 * The only constructor takes all four values, so there is no no-arg constructor; Java
 * serialization still works because Object, the first non-serializable superclass, has one.
 */
public class StdScmItemEntityParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;
    private Long stdScmId;
    private Long structureId;
    /**
     * The same key is named stdItemId in StdScmItemEntity.
     */
    private Long itemId;

    /**
     * Stores the arguments as given; any of them may be null.
     */
    public StdScmItemEntityParam(String unionId, Long stdScmId, Long structureId, Long itemId) {
        this.unionId = unionId;
        this.stdScmId = stdScmId;
        this.structureId = structureId;
        this.itemId = itemId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
    }

    public Long getStructureId() {
        return structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
