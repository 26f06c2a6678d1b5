/*
 * Loads a rebate class by id, reading only its scheme and field properties, and throws a runtime
 * exception when no record is found.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RebateClassServiceHelper {

    public static final DynamicObject getRebateClass(Long rebateClassId){
        DynamicObject dataObject = BusinessDataServiceHelper.loadSingle(rebateClassId, "msrcs_rebateclass","rebateschema,rebatefield");
        if(dataObject == null){
            throw new RuntimeException("未设置返利类别");
        }
        return dataObject;
    }
}
