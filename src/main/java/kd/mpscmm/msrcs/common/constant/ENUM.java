/*
 * Defines the bill status codes A, B and C; the private constructor stops anyone creating an
 * instance.
 */
package kd.mpscmm.msrcs.common.constant;

public class ENUM {

    /**
     * 单据状态：A 暂存
     */
    public static final String STATUS_SAVED = "A";

    /**
     * 单据状态：B 提交
     */
    public static final String STATUS_SUBMITED = "B";

    /**
     * 单据状态：C 已审核
     */
    public static final String STATUS_AUDITED = "C";

    private ENUM() {
    }

}
