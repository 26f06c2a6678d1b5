/*
 * Supplies a conversion plugin whose bill comparison, row comparison and pre-save hooks all
 * override the parent with empty bodies, so using it leaves source bills, target bills and saved
 * data unchanged.
 */
package kd.mpscmm.msrcs.engine.output.ext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msrcs.engine.output.sdk.AbstractConvertPlugin;
import kd.mpscmm.msrcs.engine.output.sdk.ConvertArgs;
import kd.mpscmm.msrcs.engine.output.sdk.ConvertRowArgs;

/**
 * 是否继承此类重新一个插件看客户具体需求来
 */
public class DefaultConvertPlugin extends AbstractConvertPlugin {

    @Override
    public void compareBill(DynamicObject sourceBill, DynamicObject targetBill, ConvertArgs args) {

    }

    @Override
    public void compareRow(DynamicObject sourceBill, DynamicObject targetBill, ConvertRowArgs rowArgs) {

    }

    @Override
    public void beforeSave(DynamicObject dataObject) {

    }

}
