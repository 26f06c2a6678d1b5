// Stand-in for the kd.bos platform: algo input that reads an entity through the query service.
package kd.bos.algo.input;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrmInput implements Input {
    private static final long serialVersionUID = 1L;
    private static final Pattern AS = Pattern.compile("(?i)^(.+?)\\s+as\\s+(\\S+)$");
    private static final Pattern CONSTANT = Pattern.compile("^(-?\\d+(\\.\\d+)?|'.*')$");

    private final String entityName;
    private final String selectFields;
    private final QFilter[] filters;
    private final RowMeta rowMeta;

    public OrmInput(String name, String entityName, String selectFields, QFilter[] filters, RowMeta rowMeta) {
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
        this.rowMeta = rowMeta;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /** One select item: {@code source as alias}; source is a field path or a constant. */
    public static class SelectItem {
        public final String source;
        public final String alias;
        /** The value of a constant source ('text' or a number); null for a field path. */
        public final Object constant;

        SelectItem(String source, String alias) {
            this.source = source;
            this.alias = alias;
            this.constant = !CONSTANT.matcher(source).matches() ? null
                    : source.startsWith("'") ? source.substring(1, source.length() - 1) : new BigDecimal(source);
        }
    }

    public static List<SelectItem> parse(String selectFields) {
        List<SelectItem> items = new ArrayList<>();
        for (String part : selectFields.split(",")) {
            String item = part.trim();
            if (item.isEmpty()) {
                continue;
            }
            Matcher m = AS.matcher(item);
            items.add(m.matches() ? new SelectItem(m.group(1).trim(), m.group(2).trim()) : new SelectItem(item, item));
        }
        return items;
    }

    /** Reads every matching row, columns in the order of the row meta. */
    public List<Object[]> read() {
        List<SelectItem> items = parse(selectFields);
        Set<String> paths = new LinkedHashSet<>();
        for (SelectItem item : items) {
            if (item.constant == null) {
                paths.add(item.source);
            }
        }
        Field[] fields = rowMeta.getFields();
        SelectItem[] byField = new SelectItem[fields.length];
        for (int i = 0; i < fields.length; i++) {
            for (SelectItem item : items) {
                if (item.alias.equalsIgnoreCase(fields[i].getName())) {
                    byField[i] = item;
                }
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject queried : QueryServiceHelper.query(entityName, String.join(",", paths), filters)) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                SelectItem item = byField[i];
                if (item == null) {
                    continue;
                }
                Object value = item.constant != null ? item.constant : queried.get(item.source);
                row[i] = coerce(value, fields[i].getDataType());
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object coerce(Object value, DataType type) {
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case BigDecimalType:
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case LongType:
                return value instanceof Number ? (Object) ((Number) value).longValue() : value;
            case StringType:
                return value.toString();
            default:
                return value;
        }
    }
}
