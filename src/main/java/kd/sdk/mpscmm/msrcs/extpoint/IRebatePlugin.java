package kd.sdk.mpscmm.msrcs.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 返利扩展插件（业务扩展场景：MPSCMM_MSRCS_TARGET_GROUP）
 */
public interface IRebatePlugin {

    /**
     * 构造政策目标分组KEY，同一KEY的政策目标合并为一个返利计算任务
     *
     * @param rebateTarget 政策目标
     * @return 分组KEY，为空时使用默认分组（政策 + 起始时间 + 结束时间 + 修改时间）
     */
    String buildTargetGroupKey(DynamicObject rebateTarget);
}
