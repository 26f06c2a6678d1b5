/*
 * Turns a stored advanced filter into a QFilter. The string overload parses the JSON into a
 * FilterCondition and hands it to the object overload. That overload looks up the entity's
 * metadata, builds the filter with a user service attached and returns the result. Either overload
 * returns null instead of throwing when the entity ID is empty or the condition is missing.
 */
package kd.mpscmm.msrcs.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;
import kd.bos.util.StringUtils;

/**
 * @Description 高级条件转换工具
 **/

public class FilterConditionUtil {
    /**
     * 把 FilterCondition 的 json 字符串转为Qfilter对象
     *
     * @param dataEntityType 实体ID
     * @param filter         FilterCondition 的 json 字符串
     * @return Qfilter
     */
    public static QFilter translateInfoSqlFilter(String dataEntityType, String filter) {
        if (!StringUtils.isEmpty(dataEntityType) && !StringUtils.isEmpty(filter)) {
            FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(filter, FilterCondition.class);
            return translateInfoSqlFilter(dataEntityType, filterCondition);
        } else {
            return null;
        }
    }

    /**
     * 把 FilterCondition 转为Qfilter对象
     *
     * @param dataEntityType  实体ID
     * @param filterCondition 过滤条件
     * @return Qfilter
     */
    public static QFilter translateInfoSqlFilter(String dataEntityType, FilterCondition filterCondition) {
        if (!StringUtils.isEmpty(dataEntityType) && filterCondition != null) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(dataEntityType);
            FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
            // The user service is attached before buildFilter(false) runs, and getQFilter is read
            // only after that build, so these three calls must stay in this order.
            filterBuilder.setUserService(new UserService());
            filterBuilder.buildFilter(false);
            return filterBuilder.getQFilter();
        } else {
            return null;
        }
    }

}
