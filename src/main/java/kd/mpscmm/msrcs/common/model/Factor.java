/*
 * Holds one factor: a formula expression, its calculation logic, its dimensions, an optional
 * plugin and a set of results keyed by dimension. Callers set the expression as CRFormula JSON.
 * They then call calc once per data row, passing that row's dimension values and field values.
 * With the sum logic, each call adds the formula's result to the running total for the row's
 * dimension key. getValue later reads totals by the same dimension values or key and returns zero
 * for keys never calculated.
 */
package kd.mpscmm.msrcs.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.formula.FormulaEngine;
import kd.bos.util.StringUtils;
import kd.sdk.mpscmm.msrcs.formula.AbstractFactor;

public class Factor implements Serializable {

    /**
     * 合计
     */
    private static final String SUM = "A";

    /**
     * 主键
     */
    private Object pkValue;

    /**
     * 内部表示，没有下划线 _
     */
    private String key;

    /**
     * 表达式
     */
    private String exp;

    /**
     * 表达式字段列表
     */
    private String[] expFields;

    /**
     * 逻辑，合计
     */
    private String calcType;

    /**
     * 维度，逗号隔开
     * 例如组织,维度1,维度2
     */
    private String specDim;

    /**
     * 插件，用于扩展取值
     * 没有的话，使用默认规则
     */
    private String plugin;

    /**
     * 插件实例
     */
    private AbstractFactor pluginInstance = null;

    /**
     * 计算结果
     */
    private Map<String, BigDecimal> values = new HashMap<>(4);

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getKey() {
        return key;

    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        // An empty argument is ignored, which leaves any earlier expression and field list as they
        // were.
        if (StringUtils.isNotEmpty(exp)) {
            // The argument is CRFormula JSON, but only its expression text is stored. getExp
            // therefore returns that text, not the JSON passed in here.
            CRFormula formula = SerializationUtils.fromJsonString(exp, CRFormula.class);
            this.exp = formula.getExpression();

            // The field list is refreshed from the new expression, so expFields always matches the
            // stored expression.
            setExpFields(FormulaEngine.extractVariables(this.exp));
        }
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getSpecDim() {
        return specDim;
    }

    public void setSpecDim(String specDim) {
        this.specDim = specDim;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public AbstractFactor getPluginInstance() {
        // The instance is created on first request and then reused; the method returns null when
        // no plugin is set. Changing the plugin after the first call does not replace an instance
        // that already exists.
        if (pluginInstance == null && StringUtils.isNotEmpty(plugin)) {
            pluginInstance = (AbstractFactor) TypesContainer.createInstance(plugin);
        }

        return pluginInstance;
    }

    /**
     * 获取维度内的值
     *
     * @param dimKey 维度值
     * @return 计算结果，不存在时为0
     */
    public BigDecimal getValue(String dimKey) {
        // A dimension never passed to calc reads as zero rather than null, which also lets calc
        // start a new total from zero.
        if (!values.containsKey(dimKey)) {
            return BigDecimal.ZERO;
        }

        return values.get(dimKey);
    }

    /**
     *根据行维度列表动态取值
     * @param dimValues 行维度列表
     * @return 计算结果
     */
    public BigDecimal getValue(List<Object> dimValues) {
        // Builds the same comma-joined key that calc stores under, so the values must be passed in
        // the same order as they were for calc.
        String dimKey = getDimKey(dimValues);
        return getValue(dimKey);
    }

    /**
     * 获取所有值
     *
     * @return 维度标识与计算结果
     */
    public Map<String, BigDecimal> getAllValues() {
        return values;
    }

    /**
     * 计算并缓存全部计算结果
     *
     * @param dimValues 行维度列表
     * @param fieldValueMap 表达式字段取值
     */
    public void calc(List<Object> dimValues, Map<String, Object> fieldValueMap) {
        String dimKey = getDimKey(dimValues);
        // Only the sum logic (code A, in any case) is handled; with any other calc type the call
        // stores nothing.
        if (calcType.equalsIgnoreCase(SUM)) {
            // The result is cast to BigDecimal, so the expression must evaluate to that type.
            BigDecimal value = (BigDecimal) FormulaEngine.execExcelFormula(exp, fieldValueMap);
            // Totals accumulate per key: two rows with key org1 that give 10 and 5 leave 15 under
            // org1.
            values.put(dimKey, getValue(dimKey).add(value));
        }
    }

    /**
     * 获取维度标识
     *
     * @param dimValues 行维度列表
     * @return 逗号分隔的维度标识，空值以 _ 表示
     */
    private String getDimKey(List<Object> dimValues) {
        StringBuilder v = new StringBuilder();
        // Each value is written as text followed by a comma, with null written as _. For [org1,
        // null, 5] this builds org1,_,5, and the trailing comma is removed next.
        for (Object value : dimValues) {
            v.append(value == null ? "_" : value).append(",");
        }

        // At least one dimension value is needed. With an empty list there is no comma to remove,
        // and deleteCharAt(-1) throws.
        v.deleteCharAt(v.length() - 1);
        return v.toString();
    }

    public String[] getExpFields() {
        return expFields;
    }

    public void setExpFields(String[] expFields) {
        this.expFields = expFields;
    }
}
