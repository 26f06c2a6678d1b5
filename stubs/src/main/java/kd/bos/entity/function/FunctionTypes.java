// Stand-in for the kd.bos platform: the function list a formula editor offers, grouped, serialized to XML.
package kd.bos.entity.function;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import kd.bos.formula.FormulaEngine;

public class FunctionTypes {

    public static class FunctionGroup {
        private final String id;
        private final String name;

        public FunctionGroup(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class FunctionType {
        private final String id;
        private final String groupId;
        private final String syntax;

        public FunctionType(String id, String groupId, String syntax) {
            this.id = id;
            this.groupId = groupId;
            this.syntax = syntax;
        }
    }

    private final List<FunctionGroup> functionGroups = new ArrayList<>();
    private final List<FunctionType> functionTypes = new ArrayList<>();

    /** The functions every formula editor offers: those the formula engine evaluates, grouped by what they return. */
    public static FunctionTypes getCommonFuncs() {
        FunctionTypes f = new FunctionTypes();
        Map<String, String> groups = new LinkedHashMap<>();
        groups.put("math", "数学函数");
        groups.put("logic", "逻辑函数");
        groups.put("text", "文本函数");
        groups.put("date", "日期函数");
        groups.forEach((id, name) -> f.functionGroups.add(new FunctionGroup(id, name)));
        Map<String, Method> byName = new TreeMap<>();
        for (Method m : FormulaEngine.Functions.class.getMethods()) {
            Method seen = byName.get(m.getName());
            if (Modifier.isStatic(m.getModifiers()) && (seen == null || seen.getParameterCount() < m.getParameterCount())) {
                byName.put(m.getName(), m);
            }
        }
        for (Method m : byName.values()) {
            Class<?> r = m.getReturnType();
            String group = Number.class.isAssignableFrom(r) ? "math" : r == String.class ? "text"
                    : Date.class.isAssignableFrom(r) ? "date" : "logic";
            StringJoiner args = new StringJoiner(", ", m.getName() + "(", ")");
            for (int i = 0; i < m.getParameterCount(); i++) {
                args.add(m.isVarArgs() && i == m.getParameterCount() - 1 ? "..." : "x" + (i + 1));
            }
            f.functionTypes.add(new FunctionType(m.getName(), group, args.toString()));
        }
        return f;
    }

    public List<FunctionGroup> getFunctionGroups() {
        return functionGroups;
    }

    public List<FunctionType> getFunctionTypes() {
        return functionTypes;
    }

    public static String serializeToXML(FunctionTypes f) {
        StringBuilder xml = new StringBuilder("<FunctionTypes><FunctionGroups>");
        for (FunctionGroup g : f.functionGroups) {
            xml.append("<FunctionGroup Id=\"").append(esc(g.id)).append("\" Name=\"").append(esc(g.name)).append("\"/>");
        }
        xml.append("</FunctionGroups><Functions>");
        for (FunctionType t : f.functionTypes) {
            xml.append("<FunctionType Id=\"").append(esc(t.id)).append("\" Group=\"").append(esc(t.groupId))
                    .append("\" Syntax=\"").append(esc(t.syntax)).append("\"/>");
        }
        return xml.append("</Functions></FunctionTypes>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
