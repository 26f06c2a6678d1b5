/*
 * Defines string keys for the rebate source form. P_NAME identifies the form and the F_ constants
 * name its header fields. E_ENTITY names an entry list whose EF_ fields pair a model property with
 * a source bill property, each by name and by ID.
 */
package kd.mpscmm.msrcs.common.pagemodel;

/**
 * Interface fields are implicitly public static final, so callers can use these keys as
 * compile-time constants.
 */
public interface MsrcsRebateSource {
    String P_NAME = "msrcs_rebatesource";
    /**
     * 编码
     */
    String F_NUMBER = "number";
    /**
     * 名称
     */
    String F_NAME = "name";
    /**
     * 数据状态
     */
    String F_STATUS = "status";
    /**
     * 创建人
     */
    String F_CREATOR = "creator";
    /**
     * 修改人
     */
    String F_MODIFIER = "modifier";
    /**
     * 使用状态
     */
    String F_ENABLE = "enable";
    /**
     * 创建时间
     */
    String F_CREATETIME = "createtime";
    /**
     * 修改时间
     */
    String F_MODIFYTIME = "modifytime";
    /**
     * 主版本
     */
    String F_MASTERID = "masterid";
    /**
     * 所属返利模型
     */
    String F_REBATEMODEL = "rebatemodel";
    /**
     * 返利来源单据
     */
    String F_SRCBILL = "srcbill";
    /**
     * 系统预置
     */
    String F_ISSYSPRESET = "issyspreset";
    /**
     * 备注
     */
    String F_REMARK = "remark";
    /**
     * 实体集合
     */
    String E_ENTITY = "entity";
    /**
     * 模型属性名称
     */
    String EF_MODELPROPNAME = "modelpropname";
    /**
     * 模型属性ID
     */
    String EF_MODELPROPID = "modelpropid";
    /**
     * 源单属性名称
     */
    String EF_SRCPROPNAME = "srcpropname";
    /**
     * 源单属性ID
     */
    String EF_SRCPROPID = "srcpropid";
}
