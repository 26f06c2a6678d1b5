package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 指标因子
 */
public interface MsrcsRebateFactor {
    String P_name = "msrcs_rebatefactor";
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
     * F_sourcemodel :sourcemodel（源单模型）
     */
    String F_sourcemodel = "sourcemodel";
    /**
     * F_formula :formula（计算公式）
     */
    String F_formula = "formula";
    /**
     * F_formuladesc :formuladesc（公式描述）
     */
    String F_formuladesc = "formuladesc";
    /**
     * F_statisticmethod :statisticmethod（统计方式）
     */
    String F_statisticmethod = "statisticmethod";
    /**
     * F_customplugin :customplugin（计算插件）
     */
    String F_customplugin = "customplugin";
    /**
     * F_comment :comment（备注）
     */
    String F_comment = "comment";
    /**
     * F_ispreset :ispreset（系统预置）
     */
    String F_ispreset = "ispreset";
    /**
     * E_entryentity :entryentity（）
     */
    String E_entryentity = "entryentity";
    /**
     * EF_seq :seq（序号）
     */
    String EF_seq = "seq";
    /**
     * EF_dimension :dimension（统计维度）
     */
    String EF_dimension = "dimension";
    /**
     * EF_compareoperator :compareoperator（比较运算符）
     */
    String EF_compareoperator = "compareoperator";
    /**
     * EF_dimformula :dimformula（维度公式）
     */
    String EF_dimformula = "dimformula";
    /**
     * EF_dimformuladesc :dimformuladesc（维度公式描述）
     */
    String EF_dimformuladesc = "dimformuladesc";

    /**
     * E_relateentity :relateentity（）
     */
    String E_relateentity = "relateentity";
    /**
     * EF_relatefactor :relatefactor（关联指标因子）
     */
    String EF_relatefactor = "relatefactor";
    /**
     * EF_relateexpression :relateexpression（关联表达式）
     */
    String EF_relateexpression = "relateexpression";
    /**
     * EF_relateplugin :relateplugin（关联计算插件）
     */
    String EF_relateplugin = "relateplugin";
    /**
     * MF_statisticdimension :statisticdimension（统计维度）
     */
    String MF_statisticdimension = "statisticdimension";

}
