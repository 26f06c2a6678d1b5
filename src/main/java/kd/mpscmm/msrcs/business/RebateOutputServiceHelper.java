/*
 * Finds the enabled output rule of a rebate scheme by filtering on scheme id and an enable flag of
 * "1", and throws a runtime exception when none matches.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.mpscmm.msrcs.common.util.QueryUtil;

public class RebateOutputServiceHelper {

    public static final DynamicObject getTargetInfo(Object rebateSchemeId){
        QFilter qFilter = new QFilter("rebateschema","=",rebateSchemeId);
        qFilter.and("enable","=","1");
        DynamicObject dataObject = QueryUtil.loadSingle("msrcs_rebateoutput", qFilter.toArray());
        if(dataObject == null){
            throw new RuntimeException("未设置输出规则！");
        }
        return dataObject;
    }
}
