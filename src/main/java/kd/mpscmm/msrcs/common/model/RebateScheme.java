/*
 * Wraps one rebate scheme record and reads three things from it: the rebate model's form id, that
 * model's entity metadata, and the scheme's enabled source-bill rows. A caller either passes a
 * scheme id to the static factory, which loads the record through the service helper, or wraps a
 * record it already holds. Every getter reads the same held record.
 */
package kd.mpscmm.msrcs.common.model;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.mpscmm.msrcs.business.RebateSchemeServiceHelper;

/**
 * 返利方案模型
 */
public class RebateScheme {
    /**
     * Shared by all getters, so it must be set to a non-null record before any of them is called.
     */
    public final DynamicObject rebateScheme;


    /**
     * 根据方案id获取返利方案模型
     * @param schemeId 方案id
     * @return 返利方案模型
     */
    public static final RebateScheme getRebateScheme(Long schemeId){
        DynamicObject rebateScheme = RebateSchemeServiceHelper.getRebateScheme(schemeId);
        return new RebateScheme(rebateScheme);
    }


    public RebateScheme(DynamicObject rebateScheme) {
        this.rebateScheme = rebateScheme;
    }

    /**
     * 获取返利模型标识
     * @return 模型标识
     */
    public String getRebateModelFormId() {
        return rebateScheme.getString("rebatemodel_id");
    }

    /**
     * 获取返利模型实体类型
     * @return 模型实体类型
     */
    public MainEntityType getRebateModelMainEntityType() {
        String rebateModelFormId = getRebateModelFormId();
        // The cast expects the metadata for this form id to be a main entity type; any other type
        // throws ClassCastException.
        return (MainEntityType)EntityMetadataCache.getDataEntityType(rebateModelFormId);
    }

    /**
     * 获取方案定义的源单信息
     * @return sourceBillObs list
     */
    public List<DynamicObject> getSourceBills() {
        Collection<DynamicObject> sourceObs = rebateScheme.getDynamicObjectCollection("sourceentity");
        // Keeps only rows whose sourceenable value equals "1", ignoring case, and collects them
        // into a new list, which is empty if no row is enabled.
        return sourceObs.stream().filter(sourceObj -> sourceObj.getString("sourceenable").equalsIgnoreCase("1")).collect(Collectors.toList());
    }
}
