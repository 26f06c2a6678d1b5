/*
 * Keeps, in a shared distributed cache, the material ids found for each product category id, plus
 * a running count of all ids cached so far, stored as a string under its own key.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class RebateItemClassCacheManager {
    private static final String MATERIALSLENGTH = "materialslength";
    private static final int MAXLENGTH = 200000;
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("rebate_itemclass_materails");

    //以商品分类id为key缓存物料id，并累计已缓存的物料数量
    public static final synchronized void addList(String itemClassId, String[] materialids){
        cache.addList(itemClassId, materialids);
        int materialsLength = Integer.parseInt(cache.get(MATERIALSLENGTH) == null ? "0" : (String)cache.get(MATERIALSLENGTH));
        // The count only grows while it is below 200000, so it can overshoot once: 199990 plus 50
        // ids gives 200040, and later adds leave it there.
        if(materialsLength < MAXLENGTH){
            cache.put(MATERIALSLENGTH, String.valueOf(materialsLength + materialids.length));
        }
    }

    public static final String[] getList(String itemClassId){
        return cache.getList(itemClassId);
    }
}
