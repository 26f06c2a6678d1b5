/*
 * Loads rebate factor records by primary key and turns each into a Factor model, copying its id,
 * number, formula, statistic method, statistic dimension and custom plugin name. A null or empty
 * load result raises a runtime exception instead of returning an empty list.
 */
package kd.mpscmm.msrcs.business;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.common.model.Factor;

public class RebateFactorServiceHelper {

    public static final List<Factor> getFactorList(Object[] pks){
        DynamicObject[] dataObjects = BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType("msrcs_rebatefactor"));
        if(dataObjects == null || dataObjects.length==0){
            throw new RuntimeException("未定义因子");
        }
        List<Factor> factors = new ArrayList<>(dataObjects.length);
        // One Factor is built per loaded record, in the order the load returned them, with no
        // filtering or deduplication here.
        for(DynamicObject dataObject:dataObjects){
            Factor factor = new Factor();
            factor.setPkValue(dataObject.getPkValue());
            factor.setKey(dataObject.getString("number"));
            factor.setExp(dataObject.getString("formula"));
            factor.setCalcType(dataObject.getString("statisticmethod"));
            factor.setSpecDim(dataObject.getString("statisticdimension"));
            factor.setPlugin(dataObject.getString("customplugin"));
            factors.add(factor);
        }
        return factors;
    }
}
