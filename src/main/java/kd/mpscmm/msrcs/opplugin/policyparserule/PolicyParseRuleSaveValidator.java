/*
 * Validator that PolicyParseRuleSaveOp adds for the save operation; validate defines no checks.
 */
package kd.mpscmm.msrcs.opplugin.policyparserule;

import kd.bos.entity.validate.AbstractValidator;

public class PolicyParseRuleSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
