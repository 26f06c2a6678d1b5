/*
 * Immutable description of one base-data field on a bill that has to be converted per
 * organization. It records which field it is, which base-data entity it refers to, the master-data
 * property and the header or entry the field sits in. All four values are set in the constructor
 * and only read afterwards.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

/**
 * 需按组织转换的基础资料字段信息
 */
public class ConvertFieldInfo {
    /**
     * 单据上的字段标识
     */
    private final String fieldKey;
    /**
     * 基础资料实体标识
     */
    private final String entityId;
    /**
     * 基础资料主数据字段
     */
    private final String masterProp;
    /**
     * 字段所在的单据头或分录标识
     */
    private final String parentId;

    public ConvertFieldInfo(String fieldKey, String entityId, String masterProp, String parentId) {
        this.fieldKey = fieldKey;
        this.entityId = entityId;
        this.masterProp = masterProp;
        this.parentId = parentId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getMasterProp() {
        return masterProp;
    }

    public String getParentId() {
        return parentId;
    }
}
