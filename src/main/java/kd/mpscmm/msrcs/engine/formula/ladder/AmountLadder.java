/*
 * Decides whether an accumulated amount falls in a ladder band. compare reads "totalamount",
 * "minamount" and "maxamount" from the FormulaData and passes when the total is at least the
 * minimum and below the maximum. A null minimum, or a null or zero maximum, leaves that side open.
 * For example, minimum 100 and maximum 200 accept a total of 150 but reject 200.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import java.math.BigDecimal;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

public class AmountLadder extends AbstractLadder {

    private static final long serialVersionUID = -3475588572996587077L;

    // 当前累计营业额
    private static final String VAR_TOTALAMOUNT = "totalamount";
    // 最低营业额
    private static final String VAR_MINAMOUNT = "minamount";
    // 最高营业额
    private static final String VAR_MAXAMOUNT = "maxamount";

    @Override
    public boolean compare(Object formulaData) {
        FormulaData data = (FormulaData) formulaData;
        BigDecimal totalAmount = data.get(VAR_TOTALAMOUNT);
        BigDecimal minAmount = data.get(VAR_MINAMOUNT);
        BigDecimal maxAmount = data.get(VAR_MAXAMOUNT);
        // 是否满足最小金额
        boolean isGreater = minAmount == null ? true : totalAmount != null && totalAmount.compareTo(minAmount) >= 0;
        // 是否低于最大金额
        boolean isLess = maxAmount == null || maxAmount.compareTo(BigDecimal.ZERO) == 0 ? true
            : totalAmount != null && totalAmount.compareTo(maxAmount) < 0;
        // A null total fails even when both bounds are open.
        return (totalAmount != null) && isGreater && isLess;
    }

    public String[] initVar() {
        return new String[] {VAR_TOTALAMOUNT, VAR_MINAMOUNT, VAR_MAXAMOUNT};
    }

}
