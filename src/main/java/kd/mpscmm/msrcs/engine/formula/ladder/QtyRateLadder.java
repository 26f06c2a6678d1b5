/*
 * Tests an accumulated quantity against a band expressed as percentages of a baseline quantity.
 * compare reads "totalqty", "minper", "maxper" and "baseqty" and computes each limit as baseline ×
 * percentage / 100. For example, baseline 500 with minper 50 and maxper 100 gives 250 to 500, so a
 * total of 300 passes and 500 fails. A null minper, or a null or zero maxper, leaves that side
 * open.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import java.math.BigDecimal;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

public class QtyRateLadder extends AbstractLadder {

    private static final long serialVersionUID = -499661308591686222L;
    // 当前累计数量
    private static final String VAR_TOTALQTY = "totalqty";
    // 最小数量比例
    private static final String VAR_MINQTYRATE = "minper";
    // 最大数量比例
    private static final String VAR_MAXQTYRATE = "maxper";
    // 基准数量
    private static final String VAR_BASELINEQTY = "baseqty";

    @Override
    public boolean compare(Object formulaData) {
        FormulaData data = (FormulaData) formulaData;
        BigDecimal totalQty = data.get(VAR_TOTALQTY);
        BigDecimal minQtyRate = data.get(VAR_MINQTYRATE);
        BigDecimal maxQtyRate = data.get(VAR_MAXQTYRATE);
        // When a bound is given, a null baseline makes that side, and so the whole test, fail.
        BigDecimal baseLineQty = data.get(VAR_BASELINEQTY);
        // 是否满足最小数量
        boolean isGreater =
            minQtyRate == null ? true : totalQty != null && baseLineQty != null && totalQty
                .compareTo(baseLineQty.multiply(minQtyRate.divide(BigDecimal.valueOf(100))))
                >= 0;// 总数量与基准数量按最小比例折算值的大小
        // 是否低于最大数量
        boolean isLess =
            maxQtyRate == null || maxQtyRate.compareTo(BigDecimal.ZERO) == 0 ? true
                : totalQty != null && baseLineQty != null && totalQty
                    .compareTo(baseLineQty.multiply(maxQtyRate.divide(BigDecimal.valueOf(100))))
                    < 0;// 总数量与基准数量按最大比例折算值的大小
        return (totalQty != null) && isGreater && isLess;
    }

    public String[] initVar() {
        return new String[] {VAR_TOTALQTY, VAR_MINQTYRATE, VAR_MAXQTYRATE, VAR_BASELINEQTY};
    }
}
