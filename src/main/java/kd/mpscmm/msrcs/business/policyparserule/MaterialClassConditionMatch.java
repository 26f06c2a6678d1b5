/*
 * Builds a filter on modelCol from material category ids. The given categories are first widened
 * by their direct child categories from bd_materialgroup. The category-to-material links in
 * bd_materialgroupdetail then yield the material ids, which form an "in" filter once 0 is removed.
 * When base data control is checked, the master id of each linked material is read instead of the
 * material id itself.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class MaterialClassConditionMatch extends AbstractConditionMatch {

    @Override
    public QFilter buildEntryFilter(String modelCol, Object sourceColValue, boolean isCheckBaseDataCtrl) {
        String materialKey ="material";
        if(isCheckBaseDataCtrl){
            materialKey ="material.masterid";
        }
        Set<Long> materialClassIds = null;
        // A collection must be a Set of Long ids; any other single value is parsed through its
        // string form, so null or non-numeric input throws NumberFormatException.
        if (sourceColValue instanceof Collection) {
            materialClassIds = (Set<Long>) sourceColValue;
        } else {
            materialClassIds = new HashSet<>(1);
            materialClassIds.add(Long.parseLong(String.valueOf(sourceColValue)));
        }

        // 查询物料分类及其下级物料分类
        Set<Long> materialAllClassIds = queryMaterialClass(materialClassIds);
        // 查询出物料所有分类下面的全部物料
        Set<Long> materialIds = queryMaterialByClass(materialAllClassIds,materialKey);
        if (materialIds != null) {
            materialIds.remove(0L);
        }
        return new QFilter(modelCol, "in", materialIds);
    }


    // 按物料分类查询物料
    private Set<Long> queryMaterialByClass(Set<Long> materialClassIds ,String materialKey){
        QFilter filter = new QFilter("group", "in",materialClassIds );
        DynamicObjectCollection materialGroupDetails = QueryServiceHelper.query("bd_materialgroupdetail",
                materialKey, filter.toArray());
        if(!CollectionUtils.isEmpty(materialGroupDetails)){
            return materialGroupDetails.stream().map(x->x.getLong(materialKey)).collect(Collectors.toSet());
        }else{
            return new HashSet<>(0);
        }

    }

    // 查询物料分类及其直接下级物料分类id集合
    private Set<Long> queryMaterialClass(Set<Long> materialClassParentIds){
        // Only one level of children is added: for parent 10 with children 11 and 12 the result is
        // {10, 11, 12}, and children of 11 are not included.
        Set<Long> materialClassIds = new HashSet<>(0);
        materialClassIds.addAll(materialClassParentIds);
        materialClassIds.addAll(queryMaterialSubClass(materialClassParentIds));
        return materialClassIds;
    }


    private Set<Long> queryMaterialSubClass(Set<Long> materialClassParentIds){
        QFilter filter = new QFilter("parent", "in",materialClassParentIds );
        DynamicObjectCollection classids = QueryServiceHelper.query("bd_materialgroup", "id", filter.toArray());
        if(!CollectionUtils.isEmpty(classids)){
            return classids.stream().map(x-> x.getLong("id")).collect(Collectors.toSet());
        }else{
            return new HashSet<>(0);
        }
    }
}
