package kd.mpscmm.msrcs.common.model;

import java.math.BigDecimal;

/**
 * 返利引擎内置虚拟自定义字段及相关帮助类
 */
public class CustomField {

    /**
     * 计算结果值，是否匹配结果，1：匹配，0：不匹配
     */
    private static final String ResultKey = "r_result";

    /**
     * 政策分组号
     */
    private static final String GroupNoKey = "groupno";

    /**
     * 结果输出字段标识
     */
    private static final String RebateCalcResultAmountField = "rebateamount";

    /**
     * 获取自定义字段内部标识
     *
     * @param field 自定义字段名称
     * @return 内部标识
     */
    public static final String getKey(String field) {
        return String.format("_%s", field);
    }

    /**
     * 获取计算结果标识key
     *
     * @return 标识
     */
    public static final String getResultKey() {
        return ResultKey;
    }

    /**
     * 政策分组号
     *
     * @return 标识
     */
    public static final String getGroupNoKey() {
        return GroupNoKey;
    }

    /**
     * 判断是否匹配成功
     *
     * @param value BigDecimal
     * @return 是否成功
     */
    public static final boolean isMatchSucess(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.ONE) == 0;
    }

    /**
     * 获取计算结果识别符
     *
     * @return 标识
     */
    public static final String getCalcResultKey() {
        return RebateCalcResultAmountField;
    }

}
