/*
 * Turns a rebate formula record into a runtime object. Both methods load only the record's plugin
 * field, check that the record exists and names a plugin, then create an instance of that class by
 * name. They read the same entity and differ only in return type and error text, so the stored
 * class must be compatible with the requested type or the assignment fails at run time.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;

public class RebateFormulaServiceHelper {

    public static final AbstractLadder getLadder(Long pkValue){

        DynamicObject dataObject = BusinessDataServiceHelper.loadSingle(pkValue, "msrcs_rebateformula", "plugin");
        if(dataObject == null){
            throw new RuntimeException("未设置判断依据公式");
        }
        String plugin = dataObject.getString("plugin");
        // An empty string is rejected here as well as null, so instance creation never receives a
        // blank class name.
        if(StringUtils.isEmpty(plugin)){
            throw new RuntimeException("未设置判断依据公式插件");
        }
        return TypesContainer.createInstance(plugin);
    }

    public static final AbstractCalculator getCalculator(Long pkValue){

        DynamicObject dataObject = BusinessDataServiceHelper.loadSingle(pkValue, "msrcs_rebateformula", "plugin");
        if(dataObject == null){
            throw new RuntimeException("未设置计算公式");
        }
        String plugin = dataObject.getString("plugin");
        if(StringUtils.isEmpty(plugin)){
            throw new RuntimeException("未设置计算公式插件");
        }
        return TypesContainer.createInstance(plugin);
    }
}
