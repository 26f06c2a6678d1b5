/*
 * Sets up the save operation the same way as the enable operation: policyentity and rebateschema
 * are requested first, so they are loaded on the records that PolicyParseRuleSaveValidator
 * receives during save.
 */
package kd.mpscmm.msrcs.opplugin.policyparserule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class PolicyParseRuleSaveOp extends AbstractOperationServicePlugIn {
    /**
     * 准备属性字段
     *
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("policyentity");
        e.getFieldKeys().add("rebateschema");

    }


    /**
     * 添加校验器
     *
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PolicyParseRuleSaveValidator());

    }

}
