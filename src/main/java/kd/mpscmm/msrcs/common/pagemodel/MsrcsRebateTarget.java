package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 返利目标
 */
public class MsrcsRebateTarget {

    /**
     * F_BILLNO :billno（编号）
     */
    static final public String F_BILLNO = "billno";
    /**
     * F_BILLSTATUS :billstatus（单据状态）
     */
    static final public String F_BILLSTATUS = "billstatus";
    /**
     * F_CREATOR :creator（创建人）
     */
    static final public String F_CREATOR = "creator";
    /**
     * F_MODIFIER :modifier（修改人）
     */
    static final public String F_MODIFIER = "modifier";
    /**
     * F_AUDITOR :auditor（审核人）
     */
    static final public String F_AUDITOR = "auditor";
    /**
     * F_AUDITDATE :auditdate（审核日期）
     */
    static final public String F_AUDITDATE = "auditdate";
    /**
     * F_MODIFYTIME :modifytime（修改时间）
     */
    static final public String F_MODIFYTIME = "modifytime";
    /**
     * F_CREATETIME :createtime（创建时间）
     */
    static final public String F_CREATETIME = "createtime";
    /**
     * F_SETTLEPERIOD :settleperiod（结算周期）
     */
    static final public String F_SETTLEPERIOD = "settleperiod";
    /**
     * F_CURRENCY :currency（币别）
     */
    static final public String F_CURRENCY = "currency";
    /**
     * F_UNIT :unit（单位）
     */
    static final public String F_UNIT = "unit";
    /**
     * F_KPI :kpi（KPI）
     */
    static final public String F_KPI = "kpi";
    /**
     * F_BASELINEAMOUNT :baselineamount（完成目标金额）
     */
    static final public String F_BASELINEAMOUNT = "baselineamount";
    /**
     * F_BASELINEQTY :baselineqty（完成目标数量）
     */
    static final public String F_BASELINEQTY = "baselineqty";
    /**
     * F_NAME :name（返利方案名称）
     */
    static final public String F_NAME = "name";
    /**
     * F_DESCRIPTION :description（方案描述）
     */
    static final public String F_DESCRIPTION = "description";
    /**
     * F_STARTTIME :starttime（生效日期）
     */
    static final public String F_STARTTIME = "starttime";
    /**
     * F_ENDTIME :endtime（失效日期）
     */
    static final public String F_ENDTIME = "endtime";
    /**
     * F_PRESETTLE :presettle（预计下次结算时间）
     */
    static final public String F_PRESETTLE = "presettle";
    /**
     * F_POLICY :policy（政策标题）
     */
    static final public String F_POLICY = "policy";
    /**
     * F_BENIFITCHL :benifitchl（适用渠道）
     */
    static final public String F_BENIFITCHL = "benifitchl";
    /**
     * F_BENIFITCUSTOMER :benifitcustomer（适用客户）
     */
    static final public String F_BENIFITCUSTOMER = "benifitcustomer";
    /**
     * F_CALCULATESTATUS :calculatestatus（计算状态）
     */
    static final public String F_CALCULATESTATUS = "calculatestatus";
    /**
     * F_NLADDERTYPE :nladdertype（阶梯模式）
     */
    static final public String F_NLADDERTYPE = "nladdertype";
    /**
     * F_NREBATETYPE :nrebatetype（返利方式）
     */
    static final public String F_NREBATETYPE = "nrebatetype";
    /**
     * F_NREBATECLASS :nrebateclass（返利费用类型）
     */
    static final public String F_NREBATECLASS = "nrebateclass";
    /**
     * F_CALSCOPETYPE :calscopetype（计算范围）
     */
    static final public String F_CALSCOPETYPE = "calscopetype";
    /**
     * F_CALBILLTYPE :calbilltype（计算单据类型）
     */
    static final public String F_CALBILLTYPE = "calbilltype";
    /**
     * F_BENIFITCHLCLASS :benifitchlclass（适用渠道分类）
     */
    static final public String F_BENIFITCHLCLASS = "benifitchlclass";
    /**
     * F_BENIFITCUSTOMERCLASS :benifitcustomerclass（适用客户分类）
     */
    static final public String F_BENIFITCUSTOMERCLASS = "benifitcustomerclass";
    /**
     * F_BIZORG :bizorg（业务组织）
     */
    static final public String F_BIZORG = "bizorg";
    /**
     * F_BALANCEORG :balanceorg（核算组织）
     */
    static final public String F_BALANCEORG = "balanceorg";
    /**
     * E_FORMULAENTITY :formulaentity（）
     */
    static final public String E_FORMULAENTITY = "formulaentity";
    /**
     * EF_MINAMOUNT :minamount（起始金额）
     */
    static final public String EF_MINAMOUNT = "minamount";
    /**
     * EF_MAXAMOUNT :maxamount（结束金额）
     */
    static final public String EF_MAXAMOUNT = "maxamount";
    /**
     * EF_REBATEPERCENT :rebatepercent（返利比例）
     */
    static final public String EF_REBATEPERCENT = "rebatepercent";
    /**
     * EF_FIXEDAMOUNT :fixedamount（固定返利金额）
     */
    static final public String EF_FIXEDAMOUNT = "fixedamount";
    /**
     * EF_LEVEL :level（返利阶梯）
     */
    static final public String EF_LEVEL = "level";
    /**
     * EF_REBATEAMOUNT :rebateamount（返利金额）
     */
    static final public String EF_REBATEAMOUNT = "rebateamount";
    /**
     * EF_MINACHIVE :minachive（起始金额 12月完成）
     */
    static final public String EF_MINACHIVE = "minachive";
    /**
     * EF_MAXACHIVE :maxachive（结束金额 12月完成）
     */
    static final public String EF_MAXACHIVE = "maxachive";
    /**
     * EF_MINQTY :minqty（起始数量）
     */
    static final public String EF_MINQTY = "minqty";
    /**
     * EF_MAXQTY :maxqty（结束数量）
     */
    static final public String EF_MAXQTY = "maxqty";
    /**
     * E_ITEMCLASSENTITY :itemclassentity（）
     */
    static final public String E_ITEMCLASSENTITY = "itemclassentity";
    /**
     * EF_ITEM :item（商品）
     */
    static final public String EF_ITEM = "item";
    /**
     * EF_ITEMCLASS :itemclass（商品分类）
     */
    static final public String EF_ITEMCLASS = "itemclass";
    /**
     * EF_MATERIAL :material（物料）
     */
    static final public String EF_MATERIAL = "material";
    /**
     * EF_MATERIALCLASS :materialclass（物料分类）
     */
    static final public String EF_MATERIALCLASS = "materialclass";
    /**
     * E_ITEMFORMULAENTITY :itemformulaentity（）
     */
    static final public String E_ITEMFORMULAENTITY = "itemformulaentity";
    /**
     * EF_GROUP :group（商品分组）
     */
    static final public String EF_GROUP = "group";
    /**
     * EF_ITEMMINAMOUNT :itemminamount（商品起始金额）
     */
    static final public String EF_ITEMMINAMOUNT = "itemminamount";
    /**
     * EF_ITEMMAXAMOUNT :itemmaxamount（商品结束金额）
     */
    static final public String EF_ITEMMAXAMOUNT = "itemmaxamount";
    /**
     * EF_ITEMMINACHIVE :itemminachive（商品起始金额 12月完成）
     */
    static final public String EF_ITEMMINACHIVE = "itemminachive";
    /**
     * EF_ITEMMAXACHIVE :itemmaxachive（商品结束金额 12月完成）
     */
    static final public String EF_ITEMMAXACHIVE = "itemmaxachive";
    /**
     * EF_ITEMMINQTY :itemminqty（商品起始数量）
     */
    static final public String EF_ITEMMINQTY = "itemminqty";
    /**
     * EF_ITEMMAXQTY :itemmaxqty（商品结束数量）
     */
    static final public String EF_ITEMMAXQTY = "itemmaxqty";
    /**
     * EF_ITEMREBATEPERCENT :itemrebatepercent（商品返利比例）
     */
    static final public String EF_ITEMREBATEPERCENT = "itemrebatepercent";
    /**
     * EF_ITEMREBATEAMOUNT :itemrebateamount（商品返利金额）
     */
    static final public String EF_ITEMREBATEAMOUNT = "itemrebateamount";
    /**
     * EF_ITEMFIXEDAMOUNT :itemfixedamount（商品固定返利金额）
     */
    static final public String EF_ITEMFIXEDAMOUNT = "itemfixedamount";
    /**
     * EF_CONDITONGROUP :conditongroup（组）
     */
    static final public String EF_CONDITONGROUP = "conditongroup";
    /**
     * EF_ITEMBLAMOUNT :itemblamount（商品完成目标金额）
     */
    static final public String EF_ITEMBLAMOUNT = "itemblamount";
    /**
     * EF_ITEMBLQTY :itemblqty（商品完成目标数量）
     */
    static final public String EF_ITEMBLQTY = "itemblqty";

    /**
     * C_CALCULATESTATUS_WEIKAISHIJISUAN :A（未开始计算）
     */
    static final public String C_CALCULATESTATUS_WEIKAISHIJISUAN = "A";
    /**
     * C_CALCULATESTATUS_XUYAOJISUAN :B（需要计算）
     */
    static final public String C_CALCULATESTATUS_XUYAOJISUAN = "B";
    /**
     * C_CALCULATESTATUS_JISUANJIESHU :C（计算结束）
     */
    static final public String C_CALCULATESTATUS_JISUANJIESHU = "C";
    /**
     * C_CALCULATESTATUS_SHOUGONGJIESHU :D（手工结束）
     */
    static final public String C_CALCULATESTATUS_SHOUGONGJIESHU = "D";
    /**
     * C_CALSCOPETYPE_ALL :A（全员）
     */
    static final public String C_CALSCOPETYPE_ALL = "A";
    /**
     * C_CALSCOPETYPE_GROUP :B（按返利对象分组）
     */
    static final public String C_CALSCOPETYPE_GROUP = "B";
}
