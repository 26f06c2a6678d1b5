package kd.mpscmm.msrcs.engine.output.sdk;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractConvertPlugin {

    /**
     * 单据转换中比较表头
     * @param sourceBill        一行源单结果
     * @param targetBill        生成的一张目标单
     * @param args              转换过程的一些数据
     */
    public abstract void compareBill(DynamicObject sourceBill, DynamicObject targetBill, ConvertArgs args);

    /**
     * 单据转换中比较单据行
     * @param sourceBill        一行源单结果
     * @param targetBill        生成的一张目标单
     * @param rowArgs           行参数
     */
    public abstract void compareRow(DynamicObject sourceBill, DynamicObject targetBill, ConvertRowArgs rowArgs);

    /**
     * 所有转换完成之后整体处理目标单数据
     * @param dataObject 目标单
     */
    public void afterConvert(DynamicObject dataObject) {
    }

    /**
     * 保存之前处理数据
     * @param dataObject 目标单信息
     */
    public abstract void beforeSave(DynamicObject dataObject);

}
