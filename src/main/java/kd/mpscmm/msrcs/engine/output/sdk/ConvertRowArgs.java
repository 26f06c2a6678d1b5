package kd.mpscmm.msrcs.engine.output.sdk;

/**
 * 单据转换单据行比较参数
 */
public class ConvertRowArgs {
}
