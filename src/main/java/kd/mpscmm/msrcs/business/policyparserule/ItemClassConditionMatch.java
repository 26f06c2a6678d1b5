/*
 * Turns product category ids into a filter on material ids. Each non-empty category id, given
 * alone or in a collection, is sent to the occ ocdbd ItemClassService to get its product ids.
 * Those products are then read from ocdbd_iteminfo to collect the material field named by
 * modelCol. The union of all results becomes an "in" filter on that same column.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemClassConditionMatch extends AbstractConditionMatch {

    @Override
    public QFilter buildEntryFilter(String modelCol, Object sourceColValue, boolean isCheckBaseDataCtrl) {
        Set<Long> allMaterialidSet = new HashSet<>(0);
        if (sourceColValue instanceof Collection) {
            // A collection argument is cast to a Set, so callers must pass a Set of category ids
            // rather than another kind of collection.
            Set<Object> itemClassIds = (Set<Object>) sourceColValue;
            for (Object itemClassId : itemClassIds) {
                if (!ObjectUtils.isEmpty(itemClassId)) {
                    Set<Long> materialIds = this.queryMaterialIds(modelCol, itemClassId);
                    // An empty result gets a 0 placeholder, which is removed again before the
                    // filter is built, so a category with no materials adds nothing to the union.
                    if (CollectionUtils.isEmpty(materialIds)) {
                        materialIds.add(0L);
                    }
                    allMaterialidSet.addAll(materialIds);
                }
            }
        } else if (!ObjectUtils.isEmpty(sourceColValue)) {
            Set<Long> materialIds = this.queryMaterialIds(modelCol, sourceColValue);
            if (CollectionUtils.isEmpty(materialIds)) {
                materialIds.add(0L);
            }
            allMaterialidSet.addAll(materialIds);
        }
        // Drops 0 so unset material references never enter the filter; if no category yields a
        // material, the filter is built over an empty id set.
        allMaterialidSet.remove(0L);
        return new QFilter(modelCol, "in", allMaterialidSet);
    }

    /**
     * 商品准则通过分类查商品
     */
    private Set<Long> queryMaterialIds(String modelCol, Object itemClassId) {
        // The service takes a set of category ids, so the single id is wrapped; the product ids it
        // returns then restrict the ocdbd_iteminfo query, which reads only the modelCol field.
        Set<Object> singleItemClassIds = new HashSet<>(1);
        singleItemClassIds.add(itemClassId);
        Set<Long> itemIds = (Set<Long>) DispatchServiceHelper.invokeBizService("occ",
                "ocdbd", "ItemClassService", "getItemByClass", new Object[]{singleItemClassIds});

        QFilter filter = new QFilter("id", "in", itemIds);
        DynamicObjectCollection materials = QueryServiceHelper.query("ocdbd_iteminfo", modelCol, filter.toArray());
        Set<Long> materialIds = materials.stream().map(x->x.getLong(modelCol)).collect(Collectors.toSet());
        if (materialIds != null) {
            materialIds.remove(0L);
        } else {
            materialIds = new HashSet<>(0);
        }
        return  materialIds;
    }
}
