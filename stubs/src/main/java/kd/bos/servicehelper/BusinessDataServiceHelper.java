// Stand-in for the kd.bos platform: whole data packages (entries and references loaded) from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Select lists are accepted but the whole object is always returned. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The objects with these pks, in that order; missing pks are skipped. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = DataStore.loadSingle(type.getName(), pk);
            if (o != null) {
                list.add(o);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /** The object with that pk, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.loadSingle(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return DataStore.loadSingle(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return DataStore.loadSingle(type.getName(), pk);
    }

    /** The first object matching, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> list = DataStore.load(entityName, filters);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Matching objects keyed by pk, in store order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : DataStore.load(entityName, filters)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    /** As {@link #loadFromCache(String, String, QFilter[])}; the order-by is not applied. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters,
            String orderBy) {
        return loadFromCache(entityName, selectProperties, filters);
    }

    /** A new empty object of the entity (pk 0L). */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Re-reads the base-data references of the objects from the store. */
    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object o : objs) {
            DataStore.loadReferences((DynamicObject) o);
        }
    }
}
