package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 返利类型
 */
public interface MsrcsRebateClass {
    String P_NAME = "msrcs_rebateclass";
    /**
     * F_NUMBER :number（编码）
     */
    String F_NUMBER = "number";
    /**
     * F_NAME :name（名称）
     */
    String F_NAME = "name";
    /**
     * F_STATUS :status（数据状态）
     */
    String F_STATUS = "status";
    /**
     * F_CREATOR :creator（创建人）
     */
    String F_CREATOR = "creator";
    /**
     * F_MODIFIER :modifier（修改人）
     */
    String F_MODIFIER = "modifier";
    /**
     * F_ENABLE :enable（使用状态）
     */
    String F_ENABLE = "enable";
    /**
     * F_CREATETIME :createtime（创建时间）
     */
    String F_CREATETIME = "createtime";
    /**
     * F_MODIFYTIME :modifytime（修改时间）
     */
    String F_MODIFYTIME = "modifytime";
    /**
     * F_MASTERID :masterid（主版本）
     */
    String F_MASTERID = "masterid";
    /**
     * F_REBATESCHEMA :rebateschema（返利要素方案）
     */
    String F_REBATESCHEMA = "rebateschema";
    /**
     * F_REBATEFIELD :rebatefield（返利字段标识）
     */
    String F_REBATEFIELD = "rebatefield";
    /**
     * F_REBATEFIELDNAME :rebatefieldname（返利字段名称）
     */
    String F_REBATEFIELDNAME = "rebatefieldname";
}
