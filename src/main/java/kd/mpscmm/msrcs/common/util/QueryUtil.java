/*
 * Loads full data packages of an entity in two steps: a light query collects the matching primary
 * keys, then those keys are loaded through the entity's metadata. load feeds loadArray, and
 * loadSingle takes the first element of load. Null results and null elements are dropped, so load
 * and loadArray return an array, possibly empty, but not null.
 */
package kd.mpscmm.msrcs.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 完整数据包查询工具类
 **/
public class QueryUtil {

    private QueryUtil() {
    }

    /**
     * 按过滤条件加载完整数据包（含全部字段、分录及引用的基础资料）
     *
     * @param formId  实体标识
     * @param filters 过滤条件
     * @return 符合条件的数据包，无数据时为空数组
     */
    public static DynamicObject[] load(String formId, QFilter[] filters) {
        // Only the id column is read here; the full objects come from loadArray.
        DynamicObjectCollection rows = QueryServiceHelper.query(formId, "id", filters);
        // The ordered set drops repeated ids while keeping the order in which the query returned
        // them.
        Set<Object> pks = new LinkedHashSet<>(rows.size());
        for (DynamicObject row : rows) {
            Object pk = row.get("id");
            if (pk != null) {
                pks.add(pk);
            }
        }
        return loadArray(pks.toArray(), formId);
    }

    /**
     * 按过滤条件加载第一个完整数据包
     *
     * @param formId  实体标识
     * @param filters 过滤条件
     * @return 第一个符合条件的数据包，无数据时为null
     */
    public static DynamicObject loadSingle(String formId, QFilter[] filters) {
        DynamicObject[] dataObjects = load(formId, filters);
        return dataObjects.length > 0 ? dataObjects[0] : null;
    }

    /**
     * 按主键加载完整数据包，找不到的主键跳过
     *
     * @param pks    主键数组
     * @param formId 实体标识
     * @return 找到的数据包，可能为空数组
     */
    public static DynamicObject[] loadArray(Object[] pks, String formId) {
        // Empty or null input returns early, without touching the metadata cache or the data
        // service.
        if (pks == null || pks.length == 0) {
            return new DynamicObject[0];
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        // A null array and null elements are both skipped below, so the returned array holds only
        // loaded objects and can be shorter than pks.
        DynamicObject[] dataObjects = BusinessDataServiceHelper.load(pks, entityType);
        List<DynamicObject> result = new ArrayList<>(pks.length);
        if (dataObjects != null) {
            for (DynamicObject dataObject : dataObjects) {
                if (dataObject != null) {
                    result.add(dataObject);
                }
            }
        }
        return result.toArray(new DynamicObject[0]);
    }
}
