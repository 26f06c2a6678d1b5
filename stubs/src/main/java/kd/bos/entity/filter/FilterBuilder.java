// Stand-in for the kd.bos platform: turns a saved filter scheme into a QFilter on an entity's fields.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void setUserService(UserService userService) {
        // the stand-in's filters name no "current user" values
    }

    public void buildFilter() {
        buildFilter(false);
    }

    /**
     * Rows are joined by their logic, "and" binding before "or": each run of and-joined rows becomes one filter,
     * and the runs are or-ed as nested units, so the result reads the same left to right.
     */
    public void buildFilter(boolean ignored) {
        qFilter = null;
        if (condition == null || condition.getFilterRow() == null) {
            return;
        }
        List<QFilter> groups = new ArrayList<>();
        QFilter group = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            if (row == null || row.getFieldName() == null || row.getFieldName().isEmpty()) {
                continue;
            }
            QFilter f = buildRow(row);
            if (group != null && "or".equalsIgnoreCase(row.getLogic())) {
                groups.add(group);
                group = null;
            }
            group = group == null ? f : group.and(f);
        }
        if (group != null) {
            groups.add(group);
        }
        for (QFilter g : groups) {
            qFilter = qFilter == null ? g : qFilter.or(g);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    private QFilter buildRow(SimpleFilterRow row) {
        String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
        IDataEntityProperty prop = findProperty(row.getFieldName());
        List<Object> values = new ArrayList<>();
        for (Object v : row.getValue()) {
            values.add(convert(prop, v));
        }
        Object value;
        if ("in".equals(cp) || "not in".equals(cp)) {
            value = values;
        } else {
            value = values.isEmpty() ? null : values.get(0);
        }
        return new QFilter(row.getFieldName(), cp, value);
    }

    /** The property a (dotted) field path ends at, through entries and base data; null when unknown. */
    private IDataEntityProperty findProperty(String path) {
        DynamicObjectType type = entityType;
        IDataEntityProperty prop = null;
        for (String part : path.split("\\.")) {
            if (prop instanceof EntryProp) {
                type = ((EntryProp) prop).getItemType();
            } else if (prop instanceof BasedataProp) {
                type = EntityMetadataCache.findDataEntityType(((BasedataProp) prop).getBaseEntityId());
            } else if (prop instanceof MulBasedataProp) {
                type = EntityMetadataCache.findDataEntityType(((MulBasedataProp) prop).getBaseEntityId());
            } else if (prop != null) {
                return null;
            }
            if (type == null) {
                return null;
            }
            prop = type == entityType ? entityType.findProperty(part) : type.getProperty(part);
            if (prop == null) {
                return null;
            }
        }
        return prop;
    }

    /** A value as the field holds it; base data are compared by pk (Long, or the form id for entity objects). */
    private static Object convert(IDataEntityProperty prop, Object value) {
        if (value == null) {
            return null;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            Object empty = prop instanceof BasedataProp ? ((BasedataProp) prop).getEmptyPkValue() : 0L;
            String s = value.toString().trim();
            if (empty instanceof String || !s.matches("-?\\d+")) {
                return s;
            }
            return Long.valueOf(s);
        }
        if (prop instanceof DynamicProperty && !(prop instanceof EntryProp)) {
            return ((DynamicProperty) prop).convertValue(value);
        }
        return value;
    }
}
