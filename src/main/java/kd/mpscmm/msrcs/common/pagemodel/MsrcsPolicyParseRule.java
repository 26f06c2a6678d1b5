package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 政策解析规则
 */
public interface MsrcsPolicyParseRule {
    String P_name = "msrcs_policyparserule";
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
     * F_policyentity :policyentity（政策实体）
     */
    String F_policyentity = "policyentity";
    /**
     * F_conditiongroupentity :conditiongroupentity（条件组实体）
     */
    String F_conditiongroupentity = "conditiongroupentity";
    /**
     * F_rebateschema :rebateschema（所属返利方案）
     */
    String F_rebateschema = "rebateschema";
    /**
     * F_ispreset :ispreset（系统预置）
     */
    String F_ispreset = "ispreset";
    /**
     * F_rebatefield :rebatefield（返利额字段标识）
     */
    String F_rebatefield = "rebatefield";
    /**
     * F_rebatefieldname :rebatefieldname（返利额字段名称）
     */
    String F_rebatefieldname = "rebatefieldname";
    /**
     * F_filterscheme :filterscheme（过滤方案）
     */
    String F_filterscheme = "filterscheme";
    /**
     * E_entryentity :entryentity（）
     */
    String E_entryentity = "entryentity";
    /**
     * EF_seq :seq（序号）
     */
    String EF_seq = "seq";
    /**
     * EF_policycolname :policycolname（政策字段名称）
     */
    String EF_policycolname = "policycolname";
    /**
     * EF_policycol :policycol（政策字段标识）
     */
    String EF_policycol = "policycol";
    /**
     * EF_modelcolname :modelcolname（模型字段名称）
     */
    String EF_modelcolname = "modelcolname";
    /**
     * EF_modelcol :modelcol（模型字段标识）
     */
    String EF_modelcol = "modelcol";
    /**
     * EF_matchmode :matchmode（匹配方式）
     */
    String EF_matchmode = "matchmode";
    /**
     * EF_matchplugin :matchplugin（匹配插件）
     */
    String EF_matchplugin = "matchplugin";
    /**
     * EF_conditiontype :conditiontype（关联政策条件类型）
     */
    String EF_conditiontype = "conditiontype";
    /**
     * E_calentity :calentity（）
     */
    String E_calentity = "calentity";
    /**
     * EF_sourcecolname :sourcecolname（源单字段名称）
     */
    String EF_sourcecolname = "sourcecolname";
    /**
     * EF_sourcecol :sourcecol（源单字段标识）
     */
    String EF_sourcecol = "sourcecol";
    /**
     * EF_varcolname :varcolname（政策变量字段名称）
     */
    String EF_varcolname = "varcolname";
    /**
     * EF_varcol :varcol（政策变量字段标识）
     */
    String EF_varcol = "varcol";
    /**
     * EF_sourceentity :sourceentity（源单实体）
     */
    String EF_sourceentity = "sourceentity";
    /**
     * EF_sourceentrykey :sourceentrykey（源单分录实体标识）
     */
    String EF_sourceentrykey = "sourceentrykey";
    /**
     * EF_sourcecolvalue :sourcecolvalue（源单字段取值）
     */
    String EF_sourcecolvalue = "sourcecolvalue";
    /**
     * EF_sourcecolid :sourcecolid（源单字段标识）
     */
    String EF_sourcecolid = "sourcecolid";
}
