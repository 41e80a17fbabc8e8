/*
 * A contrast property config: the base data entity whose values a standard table is contrasted
 * with, the fields queried from it, the grid column width and its apply scopes.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mutable config bean; only applyScope has a non-null default, and every other field starts null.
 */
public class ContrastPropConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String number;
    private String objectTypeIId;
    /**
     * A single String, not parsed or split here.
     */
    private String queryFields;
    /**
     * Kept as a String, not a number, so no unit or range is enforced.
     */
    private String width;
    /**
     * Starts as an empty ArrayList (capacity 10), so getApplyScope is non-null unless
     * setApplyScope was given null.
     */
    private List<ContrastPropConfigApplyEntity> applyScope = new ArrayList<>(10);

    public ContrastPropConfigEntity() {
    }

    /**
     * Leaves number null and applyScope at its empty default.
     */
    public ContrastPropConfigEntity(Long id, String name, String objectTypeIId, String queryFields, String width) {
        this.id = id;
        this.name = name;
        this.objectTypeIId = objectTypeIId;
        this.queryFields = queryFields;
        this.width = width;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** Number of the base data entity the property takes its values from. */
    public String getObjectTypeIId() {
        return objectTypeIId;
    }

    public void setObjectTypeIId(String objectTypeIId) {
        this.objectTypeIId = objectTypeIId;
    }

    public String getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public List<ContrastPropConfigApplyEntity> getApplyScope() {
        return applyScope;
    }

    public void setApplyScope(List<ContrastPropConfigApplyEntity> applyScope) {
        this.applyScope = applyScope;
    }

    /**
     * Appends to whatever list is held, so if setApplyScope installed an unmodifiable list, add
     * throws UnsupportedOperationException; duplicates are not checked.
     */
    public void addApplyScope(ContrastPropConfigApplyEntity applyEntity) {
        // Recreates the list after setApplyScope(null), so adding still works instead of throwing
        // NullPointerException.
        if (applyScope == null) {
            applyScope = new ArrayList<>(10);
        }
        applyScope.add(applyEntity);
    }
}
