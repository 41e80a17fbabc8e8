/*
 * A display-mode checkbox of the salary standard grid: its field id, label, mode type, position,
 * visibility and checked state.
 */
package kd.sdk.swc.hcdm.common.dto.stdtab;

import java.io.Serializable;

/**
 * Has no equals or hashCode, so two checkboxes with the same id are different objects in sets and
 * maps; match them by getId instead.
 */
public class DisplayModeCheckBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private int index;
    /**
     * Shown unless set otherwise, including after the no-argument constructor.
     */
    private boolean visible = true;
    /**
     * The checked state, which is false (unchecked) until set.
     */
    private boolean value;

    public DisplayModeCheckBoxEntity() {
    }

    /**
     * Leaves index at 0, so boxes built this way all share position 0 until setIndex is called;
     * visible stays true and value stays false.
     */
    public DisplayModeCheckBoxEntity(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
