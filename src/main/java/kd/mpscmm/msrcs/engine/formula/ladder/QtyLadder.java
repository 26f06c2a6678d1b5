/*
 * Decides whether an accumulated quantity falls in a ladder band read from "totalqty", "minqty"
 * and "maxqty". The minimum is inclusive and the maximum is exclusive. A null minimum, or a null
 * or zero maximum, is treated as unbounded. For example, with minimum 10 and maximum 50, a
 * quantity of 10 passes and 50 fails.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import java.math.BigDecimal;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

/**
 * 数量匹配条件
 *
 */
public class QtyLadder extends AbstractLadder {

    private static final long serialVersionUID = 5172558124608815448L;

    // 当前累计数量
    private static final String VAR_TOTALQTY = "totalqty";
    // 最低数量
    private static final String VAR_MINQTY = "minqty";
    // 最高数量
    private static final String VAR_MAXQTY = "maxqty";

    @Override
    public boolean compare(Object formulaData) {
        FormulaData data = (FormulaData) formulaData;
        BigDecimal totalQty = data.get(VAR_TOTALQTY);
        BigDecimal minQty = data.get(VAR_MINQTY);
        BigDecimal maxQty = data.get(VAR_MAXQTY);
        // 是否满足最小数量
        boolean isGreater = minQty == null ? true : totalQty != null && totalQty.compareTo(minQty) >= 0;
        // 是否低于最大数量
        boolean isLess = maxQty == null || maxQty.compareTo(BigDecimal.ZERO) == 0 ? true
            : totalQty != null && totalQty.compareTo(maxQty) < 0;
        // A missing total fails even with both bounds open.
        return (totalQty != null) && isGreater && isLess;
    }

    public String[] initVar() {
        return new String[] {VAR_TOTALQTY, VAR_MINQTY, VAR_MAXQTY};
    }

}
