// Stand-in for the kd.bos platform: evaluates Excel-like formulas (translated to commons-jexl3).
package kd.bos.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

/**
 * Excel-like syntax: {@code = <> < <= > >= + - * / ^ &}, "strings", TRUE/FALSE, functions such as IF, AND, OR,
 * NOT, ROUND, ABS, MAX, MIN, SUM, LEN, CONCATENATE, TODAY, NOW. Variables are field keys, dotted paths allowed;
 * an empty variable counts as 0 in arithmetic. Numbers come back as BigDecimal.
 */
public class FormulaEngine {
    private static final JexlEngine JEXL = new JexlBuilder()
            .arithmetic(new ExcelArithmetic())
            .namespaces(Map.of("fn", Functions.class))
            .permissions(JexlPermissions.RESTRICTED.compose("kd.bos.formula.*"))
            .strict(false).silent(false).cache(256).create();

    public static Object execExcelFormula(String expr) {
        return execExcelFormula(expr, new HashMap<>());
    }

    public static Object execExcelFormula(String expr, Map<String, Object> vars) {
        if (expr == null || expr.trim().isEmpty()) {
            return null;
        }
        Translation t = translate(expr);
        MapContext context = new MapContext();
        Map<String, Object> lower = new HashMap<>();
        if (vars != null) {
            vars.forEach((k, v) -> lower.put(k.toLowerCase(), v));
        }
        t.variables.forEach((name, safe) -> context.set(safe, toBigDecimalIfNumber(lower.get(name.toLowerCase()))));
        return toBigDecimalIfNumber(JEXL.createExpression(t.jexl).evaluate(context));
    }

    public static String[] extractVariables(String expr) {
        if (expr == null || expr.trim().isEmpty()) {
            return new String[0];
        }
        return translate(expr).variables.keySet().toArray(new String[0]);
    }

    private static Object toBigDecimalIfNumber(Object value) {
        if (value instanceof BigDecimal || !(value instanceof Number)) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        return BigDecimal.valueOf(((Number) value).longValue());
    }

    private static final class Translation {
        final Map<String, String> variables = new LinkedHashMap<>();
        String jexl;
    }

    private static Translation translate(String expr) {
        Translation t = new Translation();
        StringBuilder out = new StringBuilder();
        String s = expr.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                StringBuilder lit = new StringBuilder();
                int j = i + 1;
                while (j < s.length()) {
                    char d = s.charAt(j);
                    if (d == c && j + 1 < s.length() && s.charAt(j + 1) == c) {
                        lit.append(c);
                        j += 2;
                    } else if (d == c) {
                        break;
                    } else {
                        lit.append(d);
                        j++;
                    }
                }
                out.append('\'').append(lit.toString().replace("\\", "\\\\").replace("'", "\\'")).append('\'');
                i = j + 1;
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int j = i;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'
                        || s.charAt(j) == '$' || s.charAt(j) == '.')) {
                    j++;
                }
                String word = s.substring(i, j);
                int k = j;
                while (k < s.length() && Character.isWhitespace(s.charAt(k))) {
                    k++;
                }
                if (k < s.length() && s.charAt(k) == '(') {
                    out.append("fn:").append(word.toUpperCase());
                } else if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
                    out.append(word.toLowerCase());
                } else if (word.equalsIgnoreCase("null")) {
                    out.append("null");
                } else {
                    String safe = t.variables.computeIfAbsent(word, w -> "v" + t.variables.size());
                    out.append(safe);
                }
                i = j;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                String number = s.substring(i, j);
                out.append(number.startsWith(".") ? "0" + number : number).append('B');
                i = j;
            } else if (c == '<' && i + 1 < s.length() && s.charAt(i + 1) == '>') {
                out.append("!=");
                i += 2;
            } else if (c == '=' || c == '!' || c == '<' || c == '>') {
                boolean twoChar = i + 1 < s.length() && s.charAt(i + 1) == '=';
                if (c == '=') {
                    out.append("==");
                } else {
                    out.append(c).append(twoChar ? "=" : "");
                }
                i += twoChar ? 2 : 1;
            } else {
                out.append(c);
                i++;
            }
        }
        t.jexl = out.toString();
        return t;
    }

    /** Excel's & joins text and ^ raises to a power; decimals keep their scale. */
    public static class ExcelArithmetic extends JexlArithmetic {
        public ExcelArithmetic() {
            this(false, MathContext.DECIMAL128, -1);
        }

        public ExcelArithmetic(boolean strict, MathContext context, int scale) {
            super(strict, context, scale);
        }

        @Override
        public Object and(Object left, Object right) {
            return text(left) + text(right);
        }

        @Override
        public Object xor(Object left, Object right) {
            BigDecimal base = toBigDecimal(left);
            BigDecimal exponent = toBigDecimal(right);
            if (exponent.stripTrailingZeros().scale() <= 0) {
                return base.pow(exponent.intValueExact(), MathContext.DECIMAL128);
            }
            return BigDecimal.valueOf(Math.pow(base.doubleValue(), exponent.doubleValue()));
        }

        @Override
        protected Number narrowBigDecimal(Object lhs, Object rhs, BigDecimal bigd) {
            return bigd;
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    private static BigDecimal number(Object value) {
        Object n = toBigDecimalIfNumber(value);
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n == null || n.toString().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (n instanceof Boolean) {
            return (Boolean) n ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(n.toString());
    }

    private static boolean truth(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return number(value).signum() != 0;
        }
        return value != null && !value.toString().isEmpty() && !"false".equalsIgnoreCase(value.toString());
    }

    /** The function library reached as fn:NAME(...) after translation. */
    public static class Functions {
        public static Object IF(Object condition, Object then, Object otherwise) {
            return truth(condition) ? then : otherwise;
        }

        public static Object IF(Object condition, Object then) {
            return truth(condition) ? then : Boolean.FALSE;
        }

        public static boolean AND(Object... values) {
            for (Object v : values) {
                if (!truth(v)) {
                    return false;
                }
            }
            return true;
        }

        public static boolean OR(Object... values) {
            for (Object v : values) {
                if (truth(v)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean NOT(Object value) {
            return !truth(value);
        }

        public static BigDecimal ROUND(Object value, Object digits) {
            return number(value).setScale(number(digits).intValue(), RoundingMode.HALF_UP);
        }

        public static BigDecimal ABS(Object value) {
            return number(value).abs();
        }

        public static BigDecimal MAX(Object... values) {
            List<BigDecimal> list = numbers(values);
            return list.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        }

        public static BigDecimal MIN(Object... values) {
            List<BigDecimal> list = numbers(values);
            return list.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        }

        public static BigDecimal SUM(Object... values) {
            return numbers(values).stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        public static BigDecimal LEN(Object value) {
            return BigDecimal.valueOf(text(value).length());
        }

        public static String CONCATENATE(Object... values) {
            StringBuilder sb = new StringBuilder();
            for (Object v : values) {
                sb.append(text(v));
            }
            return sb.toString();
        }

        public static Date TODAY() {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            c.set(java.util.Calendar.MILLISECOND, 0);
            return c.getTime();
        }

        public static Date NOW() {
            return new Date();
        }

        private static List<BigDecimal> numbers(Object[] values) {
            List<BigDecimal> list = new ArrayList<>(values.length);
            for (Object v : values) {
                list.add(number(v));
            }
            return list;
        }
    }
}
