// Stand-in for the kd.bos platform: the in-memory database behind the ORM service helpers.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.algo.input.OrmInput;
import kd.bos.algo.input.OrmInput.SelectItem;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Rows are kept flat per entity (pk -> field -> value; base data as its pk, entries and mulbasedata as row lists)
 * and are turned into full DynamicObjects, references loaded, on every read. Filters run on those objects.
 */
public final class DataStore {
    /** The entity-object base data, made from the known metadata files (pk = number = entity id). */
    public static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final Map<String, LinkedHashMap<Object, Map<String, Object>>> TABLES = new HashMap<>();
    /** The last long id given, unique across entities and rows. */
    private static long seq;

    /** Empties every entity's rows, the id sequence and the caches. */
    public static synchronized void clear() {
        TABLES.clear();
        seq = 0;
        CacheFactory.clearAll();
    }

    /** {"entity": [ {record}, ... ], ...}; records are saved as given (ids kept, missing ids assigned). */
    public static synchronized void loadJson(String json) {
        JSONObject all = JSON.parseObject(json, Feature.OrderedField);
        for (String entityId : all.keySet()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
            JSONArray records = all.getJSONArray(entityId);
            for (int i = 0; i < records.size(); i++) {
                DynamicObject o = new DynamicObject(type);
                for (Map.Entry<String, Object> e : records.getJSONObject(i).entrySet()) {
                    o.set(e.getKey(), e.getValue());
                }
                save(o);
            }
        }
    }

    /** Every stored object of the entity, fully loaded, in insertion order. */
    public static synchronized List<DynamicObject> load(String entityId) {
        return load(entityId, null);
    }

    /** The stored objects of the entity matching all filters, fully loaded. */
    public static synchronized List<DynamicObject> load(String entityId, QFilter[] filters) {
        List<DynamicObject> list = new ArrayList<>();
        Map<String, DynamicObject> memo = new HashMap<>();
        for (Object pk : rows(entityId).keySet()) {
            DynamicObject o = ref(entityId, pk, memo);
            if (matches(o, filters, new HashMap<>())) {
                list.add(o);
            }
        }
        return list;
    }

    /** The stored object with that pk, fully loaded, or null. */
    public static synchronized DynamicObject loadSingle(String entityId, Object pk) {
        if (isEmptyPk(pk) || !rows(entityId).containsKey(normPk(entityId, pk))) {
            return null;
        }
        return ref(entityId, pk, new HashMap<>());
    }

    /** A reference to base data: the stored object, or an object holding only the pk when not stored. */
    public static synchronized DynamicObject reference(String entityId, Object pk) {
        return ref(entityId, pk, new HashMap<>());
    }

    /** Re-reads every base-data reference of the object (and of its entry / mulbasedata rows) from the store. */
    public static synchronized void loadReferences(DynamicObject o) {
        Map<String, DynamicObject> memo = new HashMap<>();
        for (IDataEntityProperty p : o.getDynamicObjectType().getProperties()) {
            Object v = o.get(p.getName());
            if (p instanceof BasedataProp && v != null) {
                o.set(p.getName(), ref(((BasedataProp) p).getBaseEntityId(), ((DynamicObject) v).getPkValue(), memo));
            } else if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    loadReferences(row);
                }
            }
        }
    }

    /** Inserts (new ids for the object and its rows when 0) or replaces the stored object. */
    public static synchronized void save(DynamicObject o) {
        DynamicObjectType type = o.getDynamicObjectType();
        if (!(type instanceof MainEntityType) || ENTITY_OBJECT.equals(type.getName())) {
            throw new IllegalArgumentException("不能保存 " + type.getName() + " 的对象");
        }
        Map<String, Object> raw = toRaw(o);
        TABLES.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>()).put(o.getPkValue(), raw);
    }

    public static synchronized boolean delete(String entityId, Object pk) {
        return !isEmptyPk(pk) && rows(entityId).remove(normPk(entityId, pk)) != null;
    }

    /**
     * Flat rows keyed by the select names as written ("a.b", or the alias of "a.b as x"; "0 as x" is a constant).
     * Each selected entry / mulbasedata gives one row per its rows (an object without rows gives one row of nulls);
     * a base-data column gives its pk.
     */
    public static synchronized DynamicObjectCollection query(String entityId, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        DynamicObjectType rowType = new DynamicObjectType(entityId);
        List<SelectItem> items = selectFields == null ? new ArrayList<>() : OrmInput.parse(selectFields);
        Set<String> dims = new LinkedHashSet<>();
        for (SelectItem it : items) {
            rowType.addProperty(new DynamicProperty(it.alias, null));
            if (it.constant == null) {
                addDims(type, it.source, dims);
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        Map<String, DynamicObject> memo = new HashMap<>();
        for (Object pk : rows(entityId).keySet()) {
            DynamicObject o = ref(entityId, pk, memo);
            addRows(o, new ArrayList<>(dims), 0, new HashMap<>(), filters, items, result);
        }
        return result;
    }

    private static void addRows(DynamicObject o, List<String> dims, int i, Map<String, DynamicObject> bind,
            QFilter[] filters, List<SelectItem> items, DynamicObjectCollection result) {
        if (i < dims.size()) {
            String dim = dims.get(i);
            List<DynamicObject> rows = collectionAt(o, dim, bind);
            for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                bind.put(dim, row);
                addRows(o, dims, i + 1, bind, filters, items, result);
            }
            bind.remove(dim);
            return;
        }
        if (!matches(o, filters, bind)) {
            return;
        }
        DynamicObject row = new DynamicObject(result.getDynamicObjectType());
        for (SelectItem it : items) {
            row.set(it.alias, it.constant != null ? it.constant : resolve(o, it.source, bind).get(0));
        }
        result.add(row);
    }

    /** Records, along the path, every entry / mulbasedata it walks through. */
    private static void addDims(MainEntityType type, String path, Set<String> dims) {
        DynamicObjectType t = type;
        String[] segs = path.split("\\.");
        String prefix = "";
        for (int i = 0; i < segs.length && t != null; i++) {
            prefix = prefix.isEmpty() ? segs[i].toLowerCase() : prefix + "." + segs[i].toLowerCase();
            DynamicProperty p = t.getProperty(segs[i]);
            if (p == null && !new DynamicObject(t).containsProperty(segs[i])) {
                throw new IllegalArgumentException("实体 " + type.getName() + " 没有字段 " + path);
            }
            if (p instanceof EntryProp) {
                dims.add(prefix);
                t = ((EntryProp) p).getItemType();
            } else if (p instanceof MulBasedataProp) {
                dims.add(prefix);
                MulBasedataProp mp = (MulBasedataProp) p;
                boolean onRow = i + 1 < segs.length && new DynamicObject(mp.getItemType()).containsProperty(segs[i + 1]);
                t = onRow ? mp.getItemType() : EntityMetadataCache.getDataEntityType(mp.getBaseEntityId());
            } else if (p instanceof BasedataProp) {
                t = EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId());
            } else {
                t = null;
            }
        }
    }

    /** The rows of the collection at a path whose enclosing collections are all bound. */
    private static List<DynamicObject> collectionAt(DynamicObject o, String dim, Map<String, DynamicObject> bind) {
        String[] segs = dim.split("\\.");
        DynamicObject cur = o;
        String prefix = "";
        for (int i = 0; i < segs.length && cur != null; i++) {
            prefix = prefix.isEmpty() ? segs[i] : prefix + "." + segs[i];
            Object v = cur.get(segs[i]);
            if (i == segs.length - 1) {
                return (DynamicObjectCollection) v;
            }
            if (v instanceof DynamicObjectCollection) {
                cur = next(cur, segs[i], bind.get(prefix), segs[i + 1]);
            } else {
                cur = (DynamicObject) v;
            }
        }
        return Collections.emptyList();
    }

    /** The object a path goes on with after a collection row: the row, or a mulbasedata row's base data. */
    private static DynamicObject next(DynamicObject owner, String seg, DynamicObject row, String nextSeg) {
        boolean mul = owner.getDynamicObjectType().getProperty(seg) instanceof MulBasedataProp;
        if (row != null && mul && (nextSeg == null || !row.containsProperty(nextSeg))) {
            return row.getDynamicObject("fbasedataid");
        }
        return row;
    }

    /** The values at a dotted path; a collection not bound gives the values of all its rows. */
    private static List<Object> resolve(DynamicObject o, String path, Map<String, DynamicObject> bind) {
        List<Object> out = new ArrayList<>();
        resolve(o, path.split("\\."), 0, "", bind, out);
        return out;
    }

    private static void resolve(DynamicObject d, String[] segs, int i, String prefix, Map<String, DynamicObject> bind,
            List<Object> out) {
        String seg = segs[i];
        String path = prefix.isEmpty() ? seg.toLowerCase() : prefix + "." + seg.toLowerCase();
        boolean last = i == segs.length - 1;
        Object v = d.get(seg);
        if (v instanceof DynamicObjectCollection) {
            List<DynamicObject> rows = bind.containsKey(path) ? Collections.singletonList(bind.get(path))
                    : (DynamicObjectCollection) v;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                DynamicObject n = next(d, seg, row, last ? null : segs[i + 1]);
                if (n == null || last) {
                    out.add(n == null ? null : n.getPkValue());
                } else {
                    resolve(n, segs, i + 1, path, bind, out);
                }
            }
        } else if (last) {
            DynamicProperty p = d.getDynamicObjectType().getProperty(seg);
            if (v == null && p instanceof BasedataProp) {
                v = ((BasedataProp) p).getEmptyPkValue();
            }
            out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        } else if (v instanceof DynamicObject) {
            resolve((DynamicObject) v, segs, i + 1, path, bind, out);
        } else if (v == null) {
            out.add(null);
        } else {
            throw new IllegalArgumentException("字段 " + seg + " 不是基础资料或分录, 不能取 " + String.join(".", segs));
        }
    }

    private static boolean matches(DynamicObject o, QFilter[] filters, Map<String, DynamicObject> bind) {
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null && !matches(o, f, bind)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(DynamicObject o, QFilter f, Map<String, DynamicObject> bind) {
        boolean result = false;
        for (Object v : resolve(o, f.getProperty(), bind)) {
            result = result || compare(v, f.getCP(), f.getValue());
        }
        for (QFilter.QFilterNest n : f.getNests(false)) {
            boolean r = matches(o, n.getFilter(), bind);
            result = "or".equalsIgnoreCase(n.getOp()) ? result || r : result && r;
        }
        return result;
    }

    private static boolean compare(Object a, String cp, Object b) {
        String op = cp == null ? "=" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        boolean many = b instanceof Collection || b instanceof Object[];
        switch (op) {
            case "=":
            case "==":
                return many ? in(a, b) : eq(a, b);
            case "!=":
            case "<>":
                return a != null && !(many ? in(a, b) : eq(a, b));
            case "in":
                return in(a, b);
            case "not in":
                return a != null && !in(a, b);
            case ">":
                return a != null && b != null && cmp(a, b) > 0;
            case "<":
                return a != null && b != null && cmp(a, b) < 0;
            case ">=":
                return a != null && b != null && cmp(a, b) >= 0;
            case "<=":
                return a != null && b != null && cmp(a, b) <= 0;
            case "like":
                return a != null && b != null && like(a, b);
            case "not like":
                return a != null && b != null && !like(a, b);
            default:
                throw new IllegalArgumentException("不支持的比较符: " + cp);
        }
    }

    private static boolean in(Object a, Object b) {
        Collection<?> list = b instanceof Collection ? (Collection<?>) b
                : b instanceof Object[] ? Arrays.asList((Object[]) b) : Collections.singletonList(b);
        for (Object x : list) {
            if (eq(a, x)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object a, Object b) {
        StringBuilder re = new StringBuilder();
        for (char c : String.valueOf(norm(b)).toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return String.valueOf(norm(a)).matches(re.toString());
    }

    private static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal na = toNumber(a), nb = toNumber(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a), db = toDate(b);
            return da != null && db != null && da.getTime() == db.getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        BigDecimal na = toNumber(a), nb = toNumber(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a), db = toDate(b);
            if (da != null && db != null) {
                return Long.compare(da.getTime(), db.getTime());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object norm(Object v) {
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    private static BigDecimal toNumber(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v instanceof String && NUMBER.matcher(((String) v).trim()).matches() ? new BigDecimal(((String) v).trim()) : null;
    }

    private static Date toDate(Object v) {
        try {
            return (Date) new DateProp("", null).convertValue(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- flat rows <-> objects ----

    private static LinkedHashMap<Object, Map<String, Object>> rows(String entityId) {
        if (!ENTITY_OBJECT.equals(entityId)) {
            EntityMetadataCache.getDataEntityType(entityId);
            return TABLES.computeIfAbsent(entityId, k -> new LinkedHashMap<>());
        }
        LinkedHashMap<Object, Map<String, Object>> rows = new LinkedHashMap<>();
        for (String id : EntityMetadataCache.getKnownIds()) {
            rows.put(id, entityObjectRow(id));
        }
        return rows;
    }

    private static Map<String, Object> entityObjectRow(String id) {
        Map<String, Object> raw = new HashMap<>();
        raw.put("id", id);
        raw.put("number", id);
        if (EntityMetadataCache.getKnownIds().contains(id)) {
            LocaleString caption = EntityMetadataCache.getDataEntityType(id).getDisplayName();
            raw.put("name", caption == null ? id : caption.getLocaleValue());
        }
        return raw;
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || pk instanceof Number && ((Number) pk).longValue() == 0 || pk.toString().trim().isEmpty();
    }

    private static Object normPk(String entityId, Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (ENTITY_OBJECT.equals(entityId)) {
            return pk.toString();
        }
        return pk instanceof Number ? ((Number) pk).longValue() : new BigDecimal(pk.toString().trim()).longValue();
    }

    private static DynamicObject ref(String entityId, Object pk, Map<String, DynamicObject> memo) {
        if (isEmptyPk(pk)) {
            return null;
        }
        pk = normPk(entityId, pk);
        String key = entityId + "#" + pk;
        DynamicObject o = memo.get(key);
        if (o != null) {
            return o;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        Map<String, Object> raw = ENTITY_OBJECT.equals(entityId) ? entityObjectRow((String) pk) : rows(entityId).get(pk);
        if (raw == null) {
            o = new DynamicObject(type);
            o.set("id", pk);
            memo.put(key, o);
            return o;
        }
        return fromRaw(type, raw, memo, key);
    }

    private static DynamicObject fromRaw(DynamicObjectType type, Map<String, Object> raw, Map<String, DynamicObject> memo,
            String key) {
        DynamicObject o = new DynamicObject(type);
        if (key != null) {
            memo.put(key, o);
        }
        for (IDataEntityProperty ip : type.getProperties()) {
            String name = ip.getName().toLowerCase();
            if (!raw.containsKey(name)) {
                continue;
            }
            Object v = raw.get(name);
            if (ip instanceof BasedataProp) {
                o.set(name, ref(((BasedataProp) ip).getBaseEntityId(), v, memo));
            } else if (ip instanceof EntryProp || ip instanceof MulBasedataProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) ((DynamicProperty) ip).getDefaultValue();
                for (Object r : (List<?>) v) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> rr = (Map<String, Object>) r;
                    rows.add(fromRaw(rows.getDynamicObjectType(), rr, memo, null));
                }
                o.set(name, rows);
            } else {
                o.set(name, v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return o;
    }

    private static Map<String, Object> toRaw(DynamicObject o) {
        DynamicObjectType type = o.getDynamicObjectType();
        DynamicProperty pk = type.getPrimaryKey();
        if (pk != null && isEmptyPk(o.getPkValue())) {
            o.set(pk.getName(), ++seq);
        } else if (pk != null && o.getPkValue() instanceof Long) {
            seq = Math.max(seq, (Long) o.getPkValue());
        }
        Map<String, Object> raw = new HashMap<>();
        for (IDataEntityProperty ip : type.getProperties()) {
            Object v = o.get(ip.getName());
            if (v instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                DynamicObjectCollection coll = (DynamicObjectCollection) v;
                for (int i = 0; i < coll.size(); i++) {
                    if (ip instanceof EntryProp && coll.get(i).containsProperty("seq")) {
                        coll.get(i).set("seq", i + 1);
                    }
                    rows.add(toRaw(coll.get(i)));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            raw.put(ip.getName().toLowerCase(), v);
        }
        return raw;
    }
}
