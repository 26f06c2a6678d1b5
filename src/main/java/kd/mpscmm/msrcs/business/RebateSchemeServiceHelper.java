/*
 * Loads a rebate scheme with all its fields and reads its data source entries; a missing scheme
 * raises a runtime exception.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RebateSchemeServiceHelper {

    public static final DynamicObject getRebateScheme(Long schemeId){
        DynamicObject dataObject = BusinessDataServiceHelper.loadSingle(schemeId, "msrcs_rebateschema");
        if(dataObject == null){
            throw new RuntimeException("返利方案不存在");
        }
        return dataObject;
    }

    public static final DynamicObjectCollection getDataSourceList(Long schemeId){
        // Reuses getRebateScheme, so an unknown id throws here instead of giving back a null
        // collection.
        DynamicObject rebateSchemeObject = getRebateScheme(schemeId);
        return rebateSchemeObject.getDynamicObjectCollection("sourceentity");
    }
}
