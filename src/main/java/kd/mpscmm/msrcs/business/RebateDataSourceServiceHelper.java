/*
 * Bulk-loads rebate data source records for the given ids and treats a null or empty result as an
 * error, so callers never receive an empty array.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RebateDataSourceServiceHelper {

    public static final DynamicObject[] getDataSources(Object[] dataSourceIds){
        DynamicObject[] dataObjects = BusinessDataServiceHelper.load(dataSourceIds, EntityMetadataCache.getDataEntityType("msrcs_rebatesource"));
        if(dataObjects == null || dataObjects.length==0){
            throw new RuntimeException("未设置数据源");
        }
        return dataObjects;
    }
}
