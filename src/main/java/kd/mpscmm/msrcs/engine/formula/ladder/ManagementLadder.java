/*
 * Ladder that matches unconditionally: compare accepts any input, and initVar declares no
 * variables.
 */
package kd.mpscmm.msrcs.engine.formula.ladder;

import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;

public class ManagementLadder extends AbstractLadder {

    private static final long serialVersionUID = 203881735067179845L;

    @Override
    public boolean compare(Object formulaData) {
        // Returns true without looking at the argument, so even null matches.
        return true;
    }

    public String[] initVar() {
        return new String[] {};
    }

}
