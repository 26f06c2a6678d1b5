package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 返利要素方案
 */
public interface MsrcsRebateSchema {
    String P_NAME = "msrcs_rebateschema";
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
     * F_REBATEMODEL :rebatemodel（目标返利模型）
     */
    String F_REBATEMODEL = "rebatemodel";
    /**
     * F_ISSYSPRESET :issyspreset（系统预置方案）
     */
    String F_ISSYSPRESET = "issyspreset";
    /**
     * F_REMARK :remark（备注）
     */
    String F_REMARK = "remark";
    /**
     * E_SOURCEENTITY :sourceentity（）
     */
    String E_SOURCEENTITY = "sourceentity";
    /**
     * EF_REBATESOURCE :rebatesource（返利来源）
     */
    String EF_REBATESOURCE = "rebatesource";
    /**
     * EF_SSHOWNAME :sshowname（显示名称）
     */
    String EF_SSHOWNAME = "sshowname";
    /**
     * EF_QFILTER :qfilter（过滤）
     */
    String EF_QFILTER = "qfilter";
    /**
     * EF_SRCBILL :srcbill（源单）
     */
    String EF_SRCBILL = "srcbill";
    /**
     * EF_QFITLERSTR :qfitlerstr（过滤条件）
     */
    String EF_QFITLERSTR = "qfitlerstr";
    /**
     * EF_QFITLERSTR_TAG :qfitlerstr_tag（过滤条件TAG）
     */
    String EF_QFITLERSTR_TAG = "qfitlerstr_tag";
    /**
     * E_JUDGESTANDARDENTITY :judgestandardentity（）
     */
    String E_JUDGESTANDARDENTITY = "judgestandardentity";
    /**
     * EF_JSHOWNAME :jshowname（显示名称）
     */
    String EF_JSHOWNAME = "jshowname";
    /**
     * EF_JUDGESTANDARD :judgestandard（判定标准）
     */
    String EF_JUDGESTANDARD = "judgestandard";
    /**
     * E_CALFORMULAENTITY :calformulaentity（）
     */
    String E_CALFORMULAENTITY = "calformulaentity";
    /**
     * EF_CSHOWNAME :cshowname（显示名称）
     */
    String EF_CSHOWNAME = "cshowname";
    /**
     * EF_CALFORMULA :calformula（计算公式）
     */
    String EF_CALFORMULA = "calformula";

}
