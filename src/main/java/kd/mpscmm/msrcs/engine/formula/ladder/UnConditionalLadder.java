/*
 * Unconditional ladder item: compare matches any FormulaData or null, and initVar declares no
 * variables.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

/**
 * 无条件项
 *
 */
public class UnConditionalLadder extends AbstractLadder {

    private static final long serialVersionUID = 19868340018372171L;

    @Override
    public boolean compare(Object formulaData) {
        // Throws ClassCastException for a non-null argument that is not FormulaData; otherwise the
        // result is true.
        FormulaData data = (FormulaData) formulaData;

        return true;
    }

    public String[] initVar() {
        return new String[] {};
    }

}
