/*
 * Groups row indexes under string keys, with one Grouper per key that collects indexes, field sums
 * and calculated results. add must run for a key before addSumData or setResultData, because those
 * two look the Grouper up but never create it. A separate set of history keys lets getNewRows
 * return only the groups that are not already in history.
 */
package kd.mpscmm.msrcs.engine.output.obj;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GroupCounter {

    /**
     * 保存计算结果
     */
    private Map<String, Grouper> _grouperMap = new HashMap<>();
    /**
     * 保存历史单据分录的主键ID
     */
    private Set<String> historyKeyList = new HashSet<>(10);

    /**
     * 分组
     */
    public Grouper add(String groupKey, int index) {
        // A key seen for the first time gets a new Grouper. Later calls with the same key append
        // their indexes to that same Grouper.
        Grouper grouper = _grouperMap.get(groupKey);
        if (grouper == null) {
            grouper = new Grouper();
            _grouperMap.put(groupKey, grouper);
        }
        grouper.addIndex(index);
        return grouper;
    }

    /**
     * 分组汇总
     */
    public Grouper addSumData(String groupKey, String sumField, String sourceFieldIdentity, BigDecimal value) {
        // A null amount counts as zero, so the summed field still receives a value.
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        Grouper grouper = _grouperMap.get(groupKey);
        grouper.sumField(sumField, sourceFieldIdentity, value);
        return grouper;
    }

    /**
     * 设置分组计算结果
     */
    public void setResultData(String groupKey, String sumField, BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        Grouper grouper = _grouperMap.get(groupKey);
        grouper.calc(sumField, value);
    }


    public Grouper getGrouper(String key) {
        return _grouperMap.get(key);
    }

    public Set<String> getHistoryKeyList() {
        return historyKeyList;
    }

    public void setHistoryKeyList(Set<String> historyKeyList) {
        this.historyKeyList = historyKeyList;
    }

    public void addExistHistoryKey(String key) {
        this.historyKeyList.add(key);
    }

    /**
     * 拿到分组规则中非历史数据的行
     * @return 新行
     */
    public Map<String, Grouper> getNewRows() {
        // Builds a new map on each call. For example, with history keys {"a"} and groups "a" and
        // "b", only "b" is returned.
        return _grouperMap.entrySet().stream()
                .filter(v -> !this.historyKeyList.contains(v.getKey()))
                .collect(Collectors.toMap(v -> v.getKey(), v -> v.getValue()));
    }

}
