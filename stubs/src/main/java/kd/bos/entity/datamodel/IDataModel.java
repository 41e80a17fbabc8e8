/* Stand-in for the host platform: the data model of a form, over its data entity and the entity's entries. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    void beginInit();

    void endInit();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** Adds a row to the entry and returns its index. */
    int createNewEntryRow(String entryKey);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    /** The property of the data entity or of one of its entries, or null. */
    IDataEntityProperty getProperty(String name);

    /** The value of a header field, or of an entry field in the entry row at rowIndex. */
    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value, int rowIndex);

    boolean isDataLoaded();

    DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue);

    void updateEntryCache(DynamicObjectCollection rows);
}
