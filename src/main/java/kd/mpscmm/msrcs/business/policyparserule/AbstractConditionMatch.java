/*
 * Base for matchers that turn a source column value into a query filter on a model entry column.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import kd.bos.orm.query.QFilter;

public abstract class AbstractConditionMatch {



    /**
     * 根据条件值构建分录过滤条件
     */
    public abstract QFilter buildEntryFilter(String modelCol, Object sourceColValue, boolean isCheckBaseDataCtrl);
}
