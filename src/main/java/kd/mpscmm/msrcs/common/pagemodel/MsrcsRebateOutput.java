package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 模型输出
 */
public interface MsrcsRebateOutput {
    String P_NAME = "msrcs_rebateoutput";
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
     * F_ISSYSPRESET :issyspreset（系统预置方案）
     */
    String F_ISSYSPRESET = "issyspreset";
    /**
     * F_REBATESCHEMA :rebateschema（所属返利方案）
     */
    String F_REBATESCHEMA = "rebateschema";
    /**
     * F_REBATEMODEL :rebatemodel（返利模型）
     */
    String F_REBATEMODEL = "rebatemodel";
    /**
     * F_POLICYTARGET :policytarget（政策目标）
     */
    String F_POLICYTARGET = "policytarget";
    /**
     * F_OUTPUT :output（输出内容）
     */
    String F_OUTPUT = "output";
    /**
     * F_CALRESULT :calresult（计算结果）
     */
    String F_CALRESULT = "calresult";
    /**
     * F_NODATAMODEL :nodatamodel（无数据处理）
     */
    String F_NODATAMODEL = "nodatamodel";
    /**
     * F_PLUGIN :plugin（方案插件）
     */
    String F_PLUGIN = "plugin";
    /**
     * F_FILTERSCHEME :filterscheme（过滤方案）
     */
    String F_FILTERSCHEME = "filterscheme";
    /**
     * E_BOTPENTRY :botpentry（）
     */
    String E_BOTPENTRY = "botpentry";
    /**
     * EF_TID :tid（TID）
     */
    String EF_TID = "tid";
    /**
     * EF_TNAME :tname（目标实体）
     */
    String EF_TNAME = "tname";
    /**
     * EF_VALUETYPE :valuetype（取值方式）
     */
    String EF_VALUETYPE = "valuetype";
    /**
     * EF_SOURCEFIELDTYPE :sourcefieldtype（源字段类型）
     */
    String EF_SOURCEFIELDTYPE = "sourcefieldtype";
    /**
     * EF_SID :sid（SID）
     */
    String EF_SID = "sid";
    /**
     * EF_SNAME :sname（源字段名称）
     */
    String EF_SNAME = "sname";
    /**
     * EF_CONDITIONFORMULA :conditionformula（条件公式）
     */
    String EF_CONDITIONFORMULA = "conditionformula";
    /**
     * EF_FIELDFORMULA :fieldformula（字段公式）
     */
    String EF_FIELDFORMULA = "fieldformula";
    /**
     * EF_FIELDFORMULADESC :fieldformuladesc（字段公式描述）
     */
    String EF_FIELDFORMULADESC = "fieldformuladesc";
    /**
     * EF_HANDTYPE :handtype（管理分类）
     */
    String EF_HANDTYPE = "handtype";
    /**
     * EF_UPDATETYPE :updatetype（更新类型）
     */
    String EF_UPDATETYPE = "updatetype";

    String C_SOURCEFIELDTYPE_REBATEMODEL = "A";
    String C_SOURCEFIELDTYPE_POLICYTARGET = "B";
    String C_SOURCEFIELDTYPE_OUTPUT = "C";
    String C_SOURCEFIELDTYPE_CALRESULT = "D";

    String C_VALUETYPE_SRCCOL = "0";//取源单字段
    String C_VALUETYPE_FORMULA = "1";//公式计算
    String C_VALUETYPE_BYCONDITION = "2";//根据条件取值
    String C_VALUETYPE_CONSTANT = "3";//常量
}
