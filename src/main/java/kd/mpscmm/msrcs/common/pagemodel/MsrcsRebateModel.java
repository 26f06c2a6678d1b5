package kd.mpscmm.msrcs.common.pagemodel;

/**
 * 返利模型
 */
public interface MsrcsRebateModel {
    String P_NAME = "msrcs_rebatemodel";
    /**
     * F_BIZDATATYPE :bizdatatype（业务数据类型）
     */
    String F_BIZDATATYPE = "bizdatatype";
    /**
     * F_BIZORG :bizorg（业务组织）
     */
    String F_BIZORG = "bizorg";
    /**
     * F_SETTLEORG :settleorg（核算组织）
     */
    String F_SETTLEORG = "settleorg";
    /**
     * F_CHANNEL :channel（渠道）
     */
    String F_CHANNEL = "channel";
    /**
     * F_CUSTOMER :customer（客户）
     */
    String F_CUSTOMER = "customer";
    /**
     * F_CURRENCY :currency（币别）
     */
    String F_CURRENCY = "currency";
    /**
     * F_SIGNENTITY :signentity（签约主体）
     */
    String F_SIGNENTITY = "signentity";
    /**
     * F_MATERIAL :material（物料）
     */
    String F_MATERIAL = "material";
    /**
     * F_ITEMSALEATT :itemsaleatt（商品销售属性）
     */
    String F_ITEMSALEATT = "itemsaleatt";
    /**
     * F_UNIT :unit（单位）
     */
    String F_UNIT = "unit";
    /**
     * F_QTY :qty（数量）
     */
    String F_QTY = "qty";
    /**
     * F_PRICE :price（执行变价）
     */
    String F_PRICE = "price";
    /**
     * F_AMOUNT :amount（金额）
     */
    String F_AMOUNT = "amount";
    /**
     * F_REMARK :remark（备注）
     */
    String F_REMARK = "remark";
    /**
     * F_SRCBILLDATE :srcbilldate（源单日期）
     */
    String F_SRCBILLDATE = "srcbilldate";
    /**
     * F_SRCBILLENTITY :srcbillentity（源单实体）
     */
    String F_SRCBILLENTITY = "srcbillentity";
    /**
     * F_SRCBILLNUMBER :srcbillnumber（源单编码）
     */
    String F_SRCBILLNUMBER = "srcbillnumber";
    /**
     * F_SRCBILLENTRYSEQ :srcbillentryseq（源单分录行号）
     */
    String F_SRCBILLENTRYSEQ = "srcbillentryseq";
    /**
     * F_SRCBILLID :srcbillid（源单ID）
     */
    String F_SRCBILLID = "srcbillid";
    /**
     * F_SRCBILLENTRYID :srcbillentryid（源单分录ID）
     */
    String F_SRCBILLENTRYID = "srcbillentryid";
    /**
     * F_CREATOR :creator（创建人）
     */
    String F_CREATOR = "creator";
    /**
     * F_CREATETIME :createtime（创建时间）
     */
    String F_CREATETIME = "createtime";
    /**
     * F_ENABLE :enable（使用状态）
     */
    String F_ENABLE = "enable";
}
