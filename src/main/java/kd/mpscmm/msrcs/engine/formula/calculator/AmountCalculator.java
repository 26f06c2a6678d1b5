/*
 * Computes a line's rebate as line amount times profit rate, rounded half-up to the amount
 * precision taken from the formula data. initVar returns the two variable names this calculation
 * reads.
 */
package kd.mpscmm.msrcs.engine.formula.calculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

public class AmountCalculator extends AbstractCalculator {

    private static final long serialVersionUID = -7405213604226141313L;

    private static final String VAR_AMOUNT = "lineamount";

    private static final String VAR_PROFITRATE = "per";

    @Override
    public BigDecimal calculate(Object formulaData0,Object totalAmount0) {
        FormulaData formulaData=((FormulaData) formulaData0);
        // A missing amount or rate counts as zero, so the result is zero rather than an exception.
        BigDecimal lineAmount = formulaData.get(VAR_AMOUNT) == null ? BigDecimal.ZERO
                : (BigDecimal) formulaData.get(VAR_AMOUNT);
        BigDecimal profitRate= formulaData.getPercent(VAR_PROFITRATE)==null?BigDecimal.ZERO:formulaData.getPercent(VAR_PROFITRATE);
        // Example: lineamount 1234.5 and a rate of 0.035 from getPercent give 43.2075, which
        // precision 2 rounds to 43.21.
        return lineAmount.multiply(profitRate).setScale(formulaData.getAmtPrecision(), RoundingMode.HALF_UP);
    }

    public String[] initVar() {
        return new String[] { VAR_AMOUNT, VAR_PROFITRATE };
    }

}
