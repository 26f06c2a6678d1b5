// Stand-in for the kd.bos platform: base-data control (master ids shared by the copies each org holds).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    private static final String MASTER_ID = "masterid";

    /** A base-data entity is controlled when its metadata has a master-id field. */
    public static boolean checkBaseDataCtrl(String baseEntityId) {
        MainEntityType type = EntityMetadataCache.findDataEntityType(baseEntityId);
        return type != null && type.getProperties().containsKey(MASTER_ID);
    }

    /** The master-id field of a controlled entity, null for others. */
    public static String getMasterIdPropName(String baseEntityId) {
        return checkBaseDataCtrl(baseEntityId) ? MASTER_ID : null;
    }

    /** Rows of the entity that the org holds (its useorg, else createorg, is the org) and that match the filter. */
    public static DynamicObjectCollection queryBaseData(String baseEntityId, Long orgId, QFilter filter,
        String selectFields) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseEntityId);
        List<QFilter> filters = new ArrayList<>();
        if (filter != null) {
            filters.add(filter);
        }
        String orgField = type.getProperties().containsKey("useorg") ? "useorg"
            : type.getProperties().containsKey("createorg") ? "createorg" : null;
        if (orgField != null && orgId != null) {
            filters.add(new QFilter(orgField, "=", orgId));
        }
        return QueryServiceHelper.query(baseEntityId, selectFields, filters.toArray(new QFilter[0]));
    }
}
