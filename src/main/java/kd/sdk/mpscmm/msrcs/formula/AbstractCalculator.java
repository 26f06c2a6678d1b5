package kd.sdk.mpscmm.msrcs.formula;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 返利计算公式插件基类
 */
public abstract class AbstractCalculator implements Serializable {

    private static final long serialVersionUID = 2958015829347101436L;

    /**
     * 计算一行输出的返利金额
     *
     * @param formulaData 公式数据（FormulaData）
     * @param totalAmount 组内尾差分摊合计（TotalAmount），未启用尾差计算时为null
     * @return 返利金额
     */
    public abstract BigDecimal calculate(Object formulaData, Object totalAmount);

    /**
     * 是否启用尾差计算（按组分摊返利总额，尾差补到最后一行）
     *
     * @return 默认不启用
     */
    public boolean isEnableTailCalc() {
        return false;
    }

    /**
     * 分摊基数变量，各行值之和为组内基数合计
     *
     * @return 变量名称，默认无
     */
    public String getAmountVar() {
        return null;
    }

    /**
     * 计算组内待分摊的返利总额
     *
     * @param formulaData 公式数据（FormulaData）
     * @param totalAmount 组内尾差分摊合计（TotalAmount）
     * @return 返利总额，默认为0
     */
    public BigDecimal calcTotalRebateAmount(Object formulaData, Object totalAmount) {
        return BigDecimal.ZERO;
    }

    /**
     * 是否可以计算
     *
     * @param formulaData 公式数据（FormulaData）
     * @param totalAmount 组内尾差分摊合计（TotalAmount）
     * @return 默认可以
     */
    public boolean isCanCalculate(Object formulaData, Object totalAmount) {
        return true;
    }

    /**
     * 计算公式使用的变量
     *
     * @return 变量名称
     */
    public abstract String[] initVar();

    /**
     * 获取所有变量
     *
     * @return 小写的变量名称
     */
    public String[] getAllVar() {
        String[] vars = initVar();
        return vars == null ? new String[0] : Arrays.stream(vars).map(String::toLowerCase).toArray(String[]::new);
    }
}
