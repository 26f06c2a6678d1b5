/*
 * Computes a rebate as line quantity times the per-unit rebate amount, rounded half-up to the
 * formula data's amount precision. initVar lists the two variable names it reads.
 */
package kd.mpscmm.msrcs.engine.formula.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

public class UnitQtyCalculator extends AbstractCalculator {

    private static final long serialVersionUID = 3718256515171362410L;
    private static final String VAR_QTY = "lineqty";

    // 单台返利金额
    private static final String VAR_PERUNITREBATEAMOUNT = "unitRebate";

    public UnitQtyCalculator() {

    }

    @Override
    public BigDecimal calculate(Object formulaData0, Object totalAmount0) {
        FormulaData formulaData = (FormulaData) formulaData0;
        // A missing quantity or unit rebate counts as zero. A value of any type other than
        // BigDecimal would fail the cast.
        BigDecimal qty = formulaData.get(VAR_QTY) == null ? BigDecimal.ZERO : (BigDecimal) formulaData.get(VAR_QTY);
        BigDecimal perUnitRebateAmount = formulaData.get(VAR_PERUNITREBATEAMOUNT) == null ? BigDecimal.ZERO
                : (BigDecimal) formulaData.get(VAR_PERUNITREBATEAMOUNT);
        // Example: lineqty 3 and unitRebate 12.345 give 37.035, which precision 2 rounds half-up
        // to 37.04.
        return qty.multiply(perUnitRebateAmount).setScale(formulaData.getAmtPrecision(), RoundingMode.HALF_UP);
    }

    public String[] initVar() {
        return new String[] { VAR_QTY,VAR_PERUNITREBATEAMOUNT };
    }


}
