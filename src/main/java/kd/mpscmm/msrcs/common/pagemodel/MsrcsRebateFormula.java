package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 返利公式
 */
public interface MsrcsRebateFormula {
    String P_name = "msrcs_rebateformula";
    /**
     * F_number :number（编码）
     */
    String F_number = "number";
    /**
     * F_name :name（名称）
     */
    String F_name = "name";
    /**
     * F_status :status（数据状态）
     */
    String F_status = "status";
    /**
     * F_creator :creator（创建人）
     */
    String F_creator = "creator";
    /**
     * F_modifier :modifier（修改人）
     */
    String F_modifier = "modifier";
    /**
     * F_enable :enable（使用状态）
     */
    String F_enable = "enable";
    /**
     * F_createtime :createtime（创建时间）
     */
    String F_createtime = "createtime";
    /**
     * F_modifytime :modifytime（修改时间）
     */
    String F_modifytime = "modifytime";
    /**
     * F_masterid :masterid（主版本）
     */
    String F_masterid = "masterid";
    /**
     * F_formulatype :formulatype（公式类型）
     */
    String F_formulatype = "formulatype";
    /**
     * F_ispreset :ispreset（系统预置）
     */
    String F_ispreset = "ispreset";
    /**
     * F_plugin :plugin（公式类插件）
     */
    String F_plugin = "plugin";
    /**
     * F_comment :comment（备注）
     */
    String F_comment = "comment";
    /**
     * E_entryentity :entryentity（）
     */
    String E_entryentity = "entryentity";
    /**
     * EF_seq :seq（序号）
     */
    String EF_seq = "seq";
    /**
     * EF_varname :varname（变量名称）
     */
    String EF_varname = "varname";
    /**
     * EF_description :description（描述）
     */
    String EF_description = "description";

}
