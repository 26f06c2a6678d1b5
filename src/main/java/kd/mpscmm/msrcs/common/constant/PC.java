/*
 * Collects field key strings used as property names. The first group covers common bill fields:
 * id, seq, number, bill number, status, creator and timestamps. It is followed by organisation
 * fields, a unit-test flag key and keys for grouped, levelled data.
 */
package kd.mpscmm.msrcs.common.constant;

/**
 * 常量配置类
 *
 */
public class PC {

    /**
     * Constant names mix upper and lower case (F_ID, F_number, F_billno), but every value in this
     * class is lower case. Match on the value, since property keys are case-sensitive strings.
     */
    public static final String F_ID = "id";

    public static final String F_SEQ = "seq";

    public static final String F_number = "number";

    public static final String  F_billno = "billno";

    public static final String F_name = "name";

    public static final String F_status = "status";

    public static final String F_billstatus = "billstatus";

    public static final String F_creator = "creator";

    public static final String F_modifier = "modifier";

    public static final String F_enable = "enable";

    public static final String F_createtime = "createtime";
    
    public static final String F_modifytime = "modifytime";

    public static final String F_masterid = "masterid";


    /*********基础通用******************************************************/

    /**
     * 创建组织
     */
    public static final String F_createorg = "createorg";

    /**
     * 组织
    */
    public static final String F_org = "org";

    public static final String F_useorg = "useorg";

    public static final String F_ctrlstrategy = "ctrlstrategy";

    /*********内置业务******************************************************/
    public static final String FLAG_IS_UNIT_TEST = "flag_unittest";

    public static final String F_parent = "parent";

    public static final String F_ispreset = "ispreset";

    public static final String F_group = "group";

    public static final String F_isleaf = "isleaf";

    public static final String F_level = "level";

    public static final String F_longnumber = "longnumber";

}
