/*
 * Tests an accumulated amount against a band given as percentages of a baseline amount. compare
 * reads "totalamount", "minper", "maxper" and "baseAmount" and turns each percentage into an
 * absolute limit by dividing it by 100 and multiplying by the baseline. For example, baseline 1000
 * with minper 80 and maxper 120 gives 800 to 1200, so a total of 850 passes. A null minper, or a
 * null or zero maxper, leaves that side open.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import java.math.BigDecimal;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

/**
 * 营业额与基准营业额百分比比较
 */
public class AmountRateLadder extends AbstractLadder {

    private static final long serialVersionUID = 7032467584693635784L;
    // 当前累计营业额
    private static final String VAR_TOTALAMOUNT = "totalamount";
    // 最低营业额比例
    private static final String VAR_MINAMOUNTRATE = "minper";
    // 最高营业额比例
    private static final String VAR_MAXAMOUNTRATE = "maxper";
    // 基准营业金额
    private static final String VAR_BASELINEAMOUNT = "baseAmount";

    @Override
    public boolean compare(Object formulaData) {
        FormulaData data = (FormulaData)formulaData;
        BigDecimal totalAmount = data.get(VAR_TOTALAMOUNT);
        BigDecimal minAmountRate = data.get(VAR_MINAMOUNTRATE);
        BigDecimal maxAmountRate = data.get(VAR_MAXAMOUNTRATE);
        // When a bound is set, a missing baseline makes that side fail. The division by 100 always
        // terminates, so it cannot throw for lack of a rounding mode.
        BigDecimal baseLineAmount = data.get(VAR_BASELINEAMOUNT);
        // 是否满足最小金额
        boolean isGreater =
            minAmountRate == null ? true : totalAmount != null && baseLineAmount != null && totalAmount
                .compareTo(baseLineAmount.multiply(minAmountRate.divide(BigDecimal.valueOf(100))))
                >= 0;// 总额与基准额按最小比例折算值的大小
        // 是否低于最大金额
        boolean isLess =
            maxAmountRate == null || maxAmountRate.compareTo(BigDecimal.ZERO) == 0 ? true
                : totalAmount != null && baseLineAmount != null && totalAmount
                    .compareTo(baseLineAmount.multiply(maxAmountRate.divide(BigDecimal.valueOf(100))))
                    < 0;// 总额与基准额按最大比例折算值的大小
        // The upper limit is exclusive, so in the example a total of exactly 1200 fails.
        return (totalAmount != null) && isGreater && isLess;
    }

    public String[] initVar() {
        return new String[] {VAR_TOTALAMOUNT, VAR_MINAMOUNTRATE, VAR_MAXAMOUNTRATE, VAR_BASELINEAMOUNT};
    }
}
