// Stand-in for the kd.bos platform: a conversion-rule condition (filter rows and/or an expression), a JSON bean.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;

public class CRCondition {
    private FilterCondition filterCondition;
    private String expression;
    private String exprDesc;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    /** The filter rows and the expression as one formula text, e.g. {@code (qty > 10) AND (price <> 0)}. */
    public String buildFullFormula(MainEntityType entityType) {
        StringBuilder sb = new StringBuilder();
        if (filterCondition != null && filterCondition.getFilterRow() != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                if (sb.length() > 0) {
                    sb.append("or".equalsIgnoreCase(row.getLogic()) ? " OR " : " AND ");
                }
                sb.append('(').append(row.getFieldName()).append(' ').append(row.getCompareType()).append(' ')
                        .append(text(row.getValue())).append(')');
            }
        }
        if (expression != null && !expression.trim().isEmpty()) {
            sb.append(sb.length() > 0 ? " AND (" + expression + ")" : expression);
        }
        return sb.toString();
    }

    private static String text(Object value) {
        if (value instanceof List && ((List<?>) value).size() == 1) {
            value = ((List<?>) value).get(0);
        }
        if (value instanceof List) {
            List<String> parts = new ArrayList<>();
            for (Object v : (List<?>) value) {
                parts.add(text(v));
            }
            return "(" + String.join(",", parts) + ")";
        }
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
