/*
 * Sets up the enable operation: it adds policyentity and rebateschema to the fields loaded for the
 * operation, then registers PolicyParseRuleEnableValidator, which runs against those loaded
 * records.
 */
package kd.mpscmm.msrcs.opplugin.policyparserule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class PolicyParseRuleEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("policyentity");
        e.getFieldKeys().add("rebateschema");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PolicyParseRuleEnableValidator());
    }
}
