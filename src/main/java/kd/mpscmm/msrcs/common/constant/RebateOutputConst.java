/*
 * Defines the codes stored on rebate output settings: the update mode, the value type of a mapping
 * row and which object a source field comes from. RebateOutput matches mapping rows against the
 * value-type and source-field-type codes without regard to case.
 */
package kd.mpscmm.msrcs.common.constant;

/**
 * The value-type codes are 0, 1 and 3; no constant in this class uses 2.
 */
public class RebateOutputConst {

    //-------更新方式
    /**
     * 新增&更新
     */
    public final static String UPDATETYPE_NEWANDUPDATE = "A";

    /**
     * 仅新增
     */
    public final static String UPDATETYPE_ONLYNEW = "B";

    //-----------
    /**
     * 值类型：源字段
     */
    public final static String VALUETYPE_SOURCEFIELD = "0";

    /**
     * 值类型：表达式
     */
    public final static String VALUETYPE_EXPRESSION = "1";

    /**
     * 值类型：常量
     */
    public final static String VALUETYPE_CONSTR = "3";

    //---------
    /**
     * 源字段类型：返利模型
     */
    public final static String SOURCEFIELDTYPE_REBATEMODEL = "A";

    /**
     * 源字段类型：政策对象
     */
    public final static String SOURCEFIELDTYPE_POCLIYTARGET = "B";

    /**
     * 源字段类型：本身
     */
    public final static String SOURCEFIELDTYPE_SELF = "C";

    /**
     * 源字段类型：返利结果
     */
    public final static String SOURCEFIELDTYPE_RESULT = "D";
}
