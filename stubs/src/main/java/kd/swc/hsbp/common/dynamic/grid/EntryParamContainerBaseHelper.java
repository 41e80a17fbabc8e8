/*
 * Stand-in for the payroll platform: builds dynamic entry grids from lists of column containers. A
 * list gives the grid's columns in order, a group holding its children; createControlAp makes the
 * grid metadata (EntryAp) from it and registProp the entity properties behind its fields.
 */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public final class EntryParamContainerBaseHelper {
    private EntryParamContainerBaseHelper() {
    }

    /** Puts the child under the group, or at the end of the list when there is no group; a null child is left out. */
    public static void addChild(List<EntryParamContainer> allContainers, GroupParamContainer parent,
            EntryParamContainer child) {
        if (child == null) {
            return;
        }
        if (parent == null) {
            allContainers.add(child);
        } else {
            parent.getChildren().add(child);
        }
    }

    public static GroupParamContainer createGroupParamContainer(String key, String name, boolean hidden) {
        GroupParamContainer group = new GroupParamContainer();
        group.setKey(key);
        group.setName(name);
        group.setHidden(hidden);
        return group;
    }

    public static EntryAp createEntryAp(String key) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        return entryAp;
    }

    /** The grid "entryentity" with the columns of the list. */
    public static EntryAp createControlAp(List<EntryParamContainer> containers) {
        return createControlAp(createEntryAp("entryentity"), containers);
    }

    /** Adds the columns of the list, in order, to the grid's items and returns the grid. */
    public static EntryAp createControlAp(EntryAp entryAp, List<EntryParamContainer> containers) {
        entryAp.getItems().addAll(items(containers));
        return entryAp;
    }

    /** Adds the property of every field of the list, groups included, to the entity type. */
    public static void registProp(List<EntryParamContainer> containers, EntityType type) {
        for (EntryParamContainer container : containers) {
            if (container instanceof GroupParamContainer) {
                registProp(((GroupParamContainer) container).getChildren(), type);
            } else {
                ((FieldParamContainer) container).registerProp(type);
            }
        }
    }

    /** Features with import and export both on or both off. */
    public static Features createInitFeature(boolean enabled) {
        Features features = new Features();
        features.setImportable(enabled);
        features.setExportable(enabled);
        return features;
    }

    public static void setBaseFieldValue(FieldParamContainer container, FieldIdGenerationParam idGenParam, String name,
            String lock, String backColor, String width, boolean hidden, String textAlign,
            EntityMetadata entityMetadata, Tips tips, Features features) {
        container.setFieldIdGenerationParam(idGenParam);
        container.setName(name);
        container.setLock(lock);
        container.setBackColor(backColor);
        container.setWidth(width);
        container.setHidden(hidden);
        container.setTextAlign(textAlign);
        container.setEntityMetadata(entityMetadata);
        container.setTips(tips);
        container.setFeatures(features);
    }

    private static List<Object> items(List<EntryParamContainer> containers) {
        List<Object> items = new ArrayList<>(containers.size());
        for (EntryParamContainer container : containers) {
            if (container instanceof GroupParamContainer) {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("key", container.getOrGenKey());
                group.put("name", container.getName());
                group.put("hidden", container.isHidden());
                group.put("items", items(((GroupParamContainer) container).getChildren()));
                items.add(group);
            } else {
                items.add(((FieldParamContainer) container).createEntryFieldAp());
            }
        }
        return items;
    }
}
