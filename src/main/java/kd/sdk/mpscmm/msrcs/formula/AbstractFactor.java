/*
 * Base for indicator-factor plugins: a subclass implements one hook, run after a group's factor
 * values are calculated, which receives the context and the factor as plain objects.
 */
package kd.sdk.mpscmm.msrcs.formula;

import java.io.Serializable;

/**
 * 指标因子计算插件基类
 */
public abstract class AbstractFactor implements Serializable {

    private static final long serialVersionUID = -2409114917563313385L;

    /**
     * 一组（返利对象）数据的因子值计算完成后调用，用于加工因子值
     *
     * @param ctx    返利算法上下文（RebateAlgoxCtx）
     * @param factor 指标因子（Factor），通过其取值结果加工
     */
    public abstract void afterCalculate(Object ctx, Object factor);
}
