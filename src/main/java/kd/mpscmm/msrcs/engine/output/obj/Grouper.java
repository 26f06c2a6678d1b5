/*
 * Collects one group of rows: their indexes, running BigDecimal totals per target field, a map
 * from each referenced variable to the field it sums into, and final computed values per field.
 * Totals are built with sumField and read back by variable through isSumVar and getSumVarValue, so
 * a variable resolves only after sumField has registered it; calc records results separately.
 */
package kd.mpscmm.msrcs.engine.output.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;

public class Grouper {
    /**
     * 当前组内的数据索引
     */
    private List<Integer> rowDataIndex = new ArrayList<>();
    /**
     * 汇总数值，key-目标字段，value-汇总后的数值
     */
    private Map<String, BigDecimal> sumData = new HashMap<>();
    /**
     * 引用变量=》目标字段
     */
    private Map<String, String> _varMapField = new HashMap<>();
    /**
     * 最终计算结果
     */
    private Map<String, BigDecimal> resultData = new HashMap<>();

    public List<Integer> getRowDataIndex() {
        return rowDataIndex;
    }

    public void setRowDataIndex(List<Integer> rowDataIndex) {
        this.rowDataIndex = rowDataIndex;
    }

    public Map<String, BigDecimal> getSumData() {
        return sumData;
    }

    public void setSumData(Map<String, BigDecimal> sumData) {
        this.sumData = sumData;
    }

    public void addIndex(Integer index) {
        this.rowDataIndex.add(index);
    }

    /**
     * A null value adds as zero, and the variable is pointed at this field. For example,
     * sumField("qty","a",2) then sumField("qty","b",null) leaves qty at 2 with both a and b mapped
     * to qty.
     */
    public void sumField(String field, String sourceVar, BigDecimal value) {
        value = value == null ? BigDecimal.ZERO : value;
        BigDecimal oldValue = this.sumData.getOrDefault(field, BigDecimal.ZERO);
        this.sumData.put(field, oldValue.add(value));
        this._varMapField.put(sourceVar, field);
    }

    public boolean isSumVar(String var) {
        return this._varMapField.containsKey(var);
    }

    /**
     * Returns null for any variable that was never passed to sumField.
     */
    public BigDecimal getSumVarValue(String var) {
        String field = this._varMapField.get(var);
        if (StringUtils.isNotEmpty(field)) {
            return this.sumData.get(field);
        }
        return null;
    }

    /**
     * A null value is stored as zero, and a later call for the same field replaces the earlier
     * result.
     */
    public void calc(String field, BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        this.resultData.put(field, value);
    }

    public Map<String, String> getVarMapField() {
        return _varMapField;
    }

    public Map<String, BigDecimal> getResultData() {
        return resultData;
    }
}
