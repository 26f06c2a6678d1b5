// Stand-in for the kd.bos platform: a filter grid control (a filter condition over an entity's fields).
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    private final FilterGridState state = new FilterGridState();
    private String entityNumber = "";

    public FilterGrid(String key) {
        super(key);
    }

    public void SetValue(FilterCondition condition) {
        state.setFilterCondition(condition);
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    /** The stand-in's grid offers every field. */
    public void setFilterColumns(List<?> cols) {
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
