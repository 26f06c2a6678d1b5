package kd.mpscmm.msrcs.formplugin.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormPlugin;

/**
 * 表单插件基类：取值、赋值与基础资料取值的公共方法。
 */
public abstract class BaseFormPlugin extends AbstractFormPlugin {

    /**
     * 取基础资料字段的值
     * @param key 字段标识
     * @return 基础资料数据包，未选时为 null
     */
    public DynamicObject getF7Value(String key) {
        return (DynamicObject) this.getModel().getValue(key);
    }

    /**
     * 取基础资料字段的主键
     * @param key 字段标识
     * @return 主键，未选时为 null
     */
    public Object getF7PKValue(String key) {
        DynamicObject value = this.getF7Value(key);
        return value == null ? null : value.getPkValue();
    }

    /**
     * 取字段值的文本
     * @param key 字段标识
     * @return 文本，为空时为 null
     */
    public String getStringValue(String key) {
        return toStringValue(this.getModel().getValue(key));
    }

    /**
     * 取分录字段值的文本
     * @param key 字段标识
     * @param row 行号
     * @return 文本，为空时为 null
     */
    public String getStringValue(String key, int row) {
        return toStringValue(this.getModel().getValue(key, row));
    }

    /**
     * 给字段赋值
     * @param key 字段标识
     * @param value 值，可为 null
     */
    public void setValue(String key, Object value) {
        this.getModel().setValue(key, value);
    }

    /**
     * 给分录字段赋值
     * @param key 字段标识
     * @param value 值，可为 null
     * @param row 行号
     */
    public void setValue(String key, Object value, int row) {
        this.getModel().setValue(key, value, row);
    }

    private static String toStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }
}
