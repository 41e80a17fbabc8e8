/*
 * Stand-in for the host platform: the one data model of this stand-in, over a data entity that the
 * caller hands in. Entries are the entity's own entry collections, changed in place; entry rows are
 * numbered in "seq" where the entry has that field. Nothing is cached apart from the entity itself.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.DataStore;

public class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public void beginInit() {
        // this model raises no change events, so there is nothing to hold back
    }

    @Override
    public void endInit() {
        // see beginInit
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDynamicObjectType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        if (row.containsProperty("seq")) {
            row.set("seq", rows.size());
        }
        return rows.size() - 1;
    }

    /** Adds one entry row per row of the setter, with the setter's field values; returns their indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryRowEntity(entryKey, indexes[i]);
            for (String field : setter.getFields()) {
                row.set(field, setter.getValue(field, i));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        DynamicObjectType type = dataEntity.getDynamicObjectType();
        IDataEntityProperty property = type.getProperty(name);
        if (property != null) {
            return property;
        }
        String entryKey = entryOf(name);
        return entryKey == null ? null
                : ((DynamicCollectionProperty) type.getProperty(entryKey)).getItemType().getProperty(name);
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return owner(name, rowIndex).get(name);
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        owner(name, rowIndex).set(name, value);
    }

    @Override
    public boolean isDataLoaded() {
        return dataEntity != null;
    }

    @Override
    public DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue) {
        return DataStore.find(type.getName(), pkValue);
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        // the entries are the data entity's own collections, so there is no separate cache to refresh
    }

    /** The data entity for a header field, else the entry row at rowIndex of the entry that has the field. */
    private DynamicObject owner(String name, int rowIndex) {
        String entryKey = entryOf(name);
        return entryKey == null ? dataEntity : getEntryRowEntity(entryKey, rowIndex);
    }

    /** The entry whose rows have this field, or null for a header field (or an unknown one). */
    private String entryOf(String name) {
        DynamicObjectType type = dataEntity.getDynamicObjectType();
        if (type.getProperty(name) != null) {
            return null;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty && !(property instanceof MulBasedataProp)
                    && ((DynamicCollectionProperty) property).getItemType().getProperty(name) != null) {
                return property.getName();
            }
        }
        return null;
    }
}
