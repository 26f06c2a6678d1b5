/*
 * Spreads a fixed rebate amount over lines in proportion to each line's amount. The total to
 * distribute is the fixedrebate variable itself. For each line, calculate multiplies fixedrebate
 * by lineamount divided by the positive total supplied by TotalAmount. Lines that isCanCalculate
 * rejects get nothing.
 */
package kd.mpscmm.msrcs.engine.formula.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;
import kd.sdk.mpscmm.msrcs.formula.TotalAmount;

public class FixAmountCalculator extends AbstractCalculator {

    private static final long serialVersionUID = 4697754702098294485L;

    private static final String VAR_FIXEDAMOUNT = "fixedrebate";

    private static final String VAR_AMOUNT = "lineamount";

    @Override
    public boolean isEnableTailCalc() {
        return true;
    }

    @Override
    public String getAmountVar() {
        return VAR_AMOUNT;
    }

    @Override
    public BigDecimal calcTotalRebateAmount(Object formulaData0, Object totalAmount0) {
        // Returns fixedrebate unchanged, which may be null, because the whole fixed amount is the
        // total to share out.
        FormulaData formulaData = (FormulaData) formulaData0;
        return formulaData.get(VAR_FIXEDAMOUNT);
    }

    @Override
    public boolean isCanCalculate(Object formulaData0, Object totalAmount0) {
        FormulaData formulaData = (FormulaData) formulaData0;
        BigDecimal amount = formulaData.get(VAR_AMOUNT);
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0)
            return Boolean.FALSE;
        return Boolean.TRUE;
    }

    @Override
    public BigDecimal calculate(Object formulaData0, Object totalAmount0) {
        FormulaData formulaData = (FormulaData) formulaData0;
        TotalAmount totalAmount = (TotalAmount) totalAmount0;
        BigDecimal fixedAmount = formulaData.get(VAR_FIXEDAMOUNT) == null ? BigDecimal.ZERO
                : (BigDecimal) formulaData.get(VAR_FIXEDAMOUNT);
        BigDecimal amount = formulaData.get(VAR_AMOUNT) == null ? BigDecimal.ZERO
                : (BigDecimal) formulaData.get(VAR_AMOUNT);
        if (!isCanCalculate(formulaData, totalAmount0))
            return BigDecimal.ZERO;

        // The ratio keeps lineamount's scale. For example, 30.00 of a 90.00 total gives 0.33, so a
        // fixedrebate of 100 at precision 2 yields 33.00. A zero positive total throws
        // ArithmeticException.
        return fixedAmount.multiply(amount.divide(totalAmount.getTotalAmountForPositive(), RoundingMode.HALF_UP)).setScale(formulaData.getAmtPrecision(), RoundingMode.HALF_UP);
    }

    public String[] initVar() {
        return new String[] { VAR_FIXEDAMOUNT, VAR_AMOUNT };
    }

}
