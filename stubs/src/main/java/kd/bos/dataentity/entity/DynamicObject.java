// Stand-in for the kd.bos platform: a data package (a bill, base data, entry row or query row), names ignore case.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        DynamicProperty pk = type.getPrimaryKey();
        if (pk != null) {
            values.put(pk.getName().toLowerCase(), pk.getDefaultValue());
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        DynamicProperty pk = type.getPrimaryKey();
        return pk == null ? null : get(pk.getName());
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || refProperty(name) != null;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            BasedataProp ref = requireRefProperty(name);
            DynamicObject o = (DynamicObject) get(ref.getName());
            return o == null ? ref.getEmptyPkValue() : o.getPkValue();
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        Object def = p.getDefaultValue();
        if (def instanceof DynamicObjectCollection) {
            values.put(key, def);
        }
        return def;
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            p = requireRefProperty(name);
            key = p.getName().toLowerCase();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
        }
        values.put(key, p.convertValue(value));
    }

    /** The base-data property behind an {@code x_id} name; any other unknown name is refused. */
    private BasedataProp requireRefProperty(String name) {
        BasedataProp ref = refProperty(name);
        if (ref == null) {
            throw new IllegalArgumentException("实体 " + type.getName() + " 没有属性 " + name);
        }
        return ref;
    }

    /** The base-data property behind an {@code x_id} name, or null. */
    private BasedataProp refProperty(String name) {
        String key = name.toLowerCase();
        if (!key.endsWith("_id")) {
            return null;
        }
        DynamicProperty p = type.getProperty(key.substring(0, key.length() - 3));
        return p instanceof BasedataProp ? (BasedataProp) p : null;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof LocaleString) {
            String s = ((LocaleString) v).getLocaleValue();
            return s == null ? "" : s;
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || !v.toString().trim().isEmpty()) {
            return new BigDecimal(v.toString().trim());
        }
        return null;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(getString(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + "(" + getPkValue() + ")";
    }
}
