/*
 * Stand-in for the HR platform's data helper of one entity: load, query, save and delete through the
 * in-memory store. load* give full rows (or rows limited to the select fields), query* give rows
 * limited to the select fields, queryOriginal* give flat rows keyed by the select fields as written.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.DataStore;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

/**
 * Most methods work on the entity given to the constructor; count,
 * generateEmptyDynamicObject(String) and loadDynamicObjectArray(String, ...) take another entity
 * number instead. load and query both call Queries.select with the same arguments, so here they
 * return alike, and update is save under another name. The pk overloads filter on the field "id".
 * save returns the keys in the order of the rows. delete takes keys or rows, reading the key of a
 * row. deleteByFilter first finds the matching rows, then deletes their keys.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private MainEntityType type() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter("id", "=", pk).toArray();
    }

    private static QFilter[] byIds(Object[] pks) {
        return new QFilter("id", "in", Arrays.asList(pks)).toArray();
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        DynamicCollectionProperty entry = (DynamicCollectionProperty) type().getProperty(entryName);
        return new DynamicObjectCollection(entry.getItemType(), parent);
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(((DynamicCollectionProperty) type().getProperty(entryName)).getItemType());
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public boolean isExists(QFilter[] filters) {
        return !Queries.find(entityName, filters, null).isEmpty();
    }

    public int count(String entityNumber, QFilter[] filters) {
        return Queries.find(entityNumber, filters, null).size();
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return load(selectFields, filters, null);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return Queries.select(entityName, selectFields, filters, orderBy);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(loadDynamicObjectArray(new QFilter[] {filter}));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Queries.select(entityName, null, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(byIds(pks));
    }

    public DynamicObject[] loadDynamicObjectArray(String entityNumber, QFilter[] filters) {
        return Queries.select(entityNumber, null, filters, null);
    }

    public DynamicObject loadOne(Object pk) {
        return first(loadDynamicObjectArray(byId(pk)));
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return first(load(selectFields, filters));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Queries.select(entityName, selectFields, filters, orderBy);
    }

    public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return first(query(null, byId(pk)));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(query(selectFields, filters));
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return first(query(selectFields, byId(pk)));
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return Queries.flat(entityName, selectFields, filters, orderBy);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, byId(pk));
    }

    public Object[] save(DynamicObject[] rows) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : rows) {
            pks.add(DataStore.save(row));
        }
        return pks.toArray();
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.save(row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void delete(Object[] pks) {
        List<Object> keys = new ArrayList<>();
        for (Object pk : pks) {
            keys.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
        DataStore.delete(entityName, keys);
    }

    public void deleteByFilter(QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : Queries.find(entityName, filters, null)) {
            pks.add(row.getPkValue());
        }
        DataStore.delete(entityName, pks);
    }
}
