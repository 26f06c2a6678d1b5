// Stand-in for the kd.bos platform: a query condition "property cp value" with and/or nests, read left to right.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Appends "and f" to this filter and returns this filter. */
    public QFilter and(QFilter f) {
        if (f != null) {
            nests.add(new QFilterNest("and", f));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Appends "or f" to this filter and returns this filter. */
    public QFilter or(QFilter f) {
        if (f != null) {
            nests.add(new QFilterNest("or", f));
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The and/or nests of this filter (callers ask only for its own: withChildren false). */
    public List<QFilterNest> getNests(boolean withChildren) {
        return new ArrayList<>(nests);
    }

    public QFilter copy() {
        QFilter f = new QFilter(property, cp, value);
        for (QFilterNest n : nests) {
            f.nests.add(new QFilterNest(n.getOp(), n.getFilter().copy()));
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(format(value));
        for (QFilterNest n : nests) {
            sb.append(' ').append(n.getOp().toUpperCase()).append(" (").append(n.getFilter()).append(')');
        }
        return sb.toString();
    }

    private static String format(Object v) {
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(QFilter::format).collect(Collectors.joining(",", "(", ")"));
        }
        if (v instanceof Object[]) {
            return format(Arrays.asList((Object[]) v));
        }
        if (v instanceof String || v instanceof Enum) {
            return "'" + (v instanceof Enum ? ((Enum<?>) v).name() : v) + "'";
        }
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    /** Reads {"property", "cp", "value", "nests": [{"op", "filter"}]}. */
    public static QFilter fromSerializedString(String s) {
        return s == null || s.trim().isEmpty() ? null : fromJson(JSON.parseObject(s));
    }

    private static QFilter fromJson(JSONObject j) {
        QFilter f = new QFilter(j.getString("property"), j.getString("cp"), j.get("value"));
        JSONArray arr = j.getJSONArray("nests");
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject nj = arr.getJSONObject(i);
            f.nests.add(new QFilterNest(nj.getString("op"), fromJson(nj.getJSONObject("filter"))));
        }
        return f;
    }

    /** One "and"/"or" step of a filter. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        private QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
