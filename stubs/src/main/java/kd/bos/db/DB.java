// Stand-in for the kd.bos platform: raw database access, run against the in-memory entity store.
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DB {
    private static final AtomicLong SEQ = new AtomicLong();
    private static final Pattern UPDATE =
        Pattern.compile("\\s*update\\s+t_(\\w+)\\s+set\\s+(.+?)\\s+where\\s+(.+?)\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ASSIGN = Pattern.compile("\\s*f(\\w+)\\s*=\\s*(\\?|'[^']*'|-?[\\d.]+)\\s*", Pattern.CASE_INSENSITIVE);

    /** A new unique string id starting with the prefix. */
    public static String genStringId(String prefix) {
        return (prefix == null ? "" : prefix) + String.format("%06d", SEQ.incrementAndGet());
    }

    /**
     * Runs {@code update t_<entity> set f<field> = ?|'text'|number, ... where f<field> = ?|... and ...}
     * once per parameter row against the stored rows of {@code <entity>} (column f&lt;name&gt; is field &lt;name&gt;).
     */
    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        // Only plain update statements are run here, by querying the matching ids from the
        // in-memory store, loading those objects, setting the fields and saving them. Any other
        // SQL throws UnsupportedOperationException, whereas the platform's DB sends the statement
        // to the database.
        Matcher m = UPDATE.matcher(sql);
        if (!m.matches()) {
            throw new UnsupportedOperationException("The stand-in DB runs only plain update statements: " + sql);
        }
        String entity = m.group(1).toLowerCase();
        List<String[]> sets = parse(m.group(2).split(","), sql);
        List<String[]> wheres = parse(m.group(3).split("(?i)\\s+and\\s+"), sql);
        for (Object[] params : paramsList) {
            int next = 0;
            List<Object> setValues = new ArrayList<>();
            for (String[] set : sets) {
                setValues.add("?".equals(set[1]) ? params[next++] : literal(set[1]));
            }
            QFilter filter = null;
            for (String[] where : wheres) {
                QFilter f = new QFilter(where[0], "=", "?".equals(where[1]) ? params[next++] : literal(where[1]));
                filter = filter == null ? f : filter.and(f);
            }
            List<Object> pks = new ArrayList<>();
            for (DynamicObject row : QueryServiceHelper.query(entity, "id", filter.toArray())) {
                pks.add(row.get("id"));
            }
            if (pks.isEmpty()) {
                continue;
            }
            DynamicObject[] objs = BusinessDataServiceHelper.load(pks.toArray(), EntityMetadataCache.getDataEntityType(entity));
            for (DynamicObject obj : objs) {
                for (int i = 0; i < sets.size(); i++) {
                    obj.set(sets.get(i)[0], setValues.get(i));
                }
            }
            SaveServiceHelper.save(objs);
        }
    }

    private static List<String[]> parse(String[] parts, String sql) {
        List<String[]> list = new ArrayList<>();
        for (String part : parts) {
            Matcher a = ASSIGN.matcher(part);
            if (!a.matches()) {
                throw new UnsupportedOperationException("The stand-in DB cannot read \"" + part.trim() + "\" in: " + sql);
            }
            list.add(new String[] {a.group(1).toLowerCase(), a.group(2)});
        }
        return list;
    }

    private static Object literal(String s) {
        if (s.startsWith("'")) {
            return s.substring(1, s.length() - 1);
        }
        return s.contains(".") ? new BigDecimal(s) : (Object) Long.valueOf(s);
    }
}
