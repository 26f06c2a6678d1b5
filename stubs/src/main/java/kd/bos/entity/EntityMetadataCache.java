// Stand-in for the kd.bos platform: entity types read from metadata/<id>.json on the class path.
package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.orm.DataStore;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static Set<String> knownIds;

    /** The type of an entity; throws when no metadata file names it. */
    public static MainEntityType getDataEntityType(String entityId) {
        MainEntityType t = findDataEntityType(entityId);
        if (t == null) {
            throw new IllegalArgumentException("没有实体元数据: metadata/" + entityId + ".json");
        }
        return t;
    }

    /** The type of an entity, or null when unknown. */
    public static synchronized MainEntityType findDataEntityType(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return null;
        }
        MainEntityType t = TYPES.get(entityId);
        if (t == null) {
            t = DataStore.ENTITY_OBJECT.equals(entityId) ? entityObjectType() : read(entityId);
            if (t != null) {
                TYPES.put(entityId, t);
            }
        }
        return t;
    }

    /** Ids of every metadata/*.json on the class path (folders and jars). */
    public static synchronized Set<String> getKnownIds() {
        if (knownIds == null) {
            Set<String> ids = new TreeSet<>();
            try {
                // folders holding metadata/, and every jar (found by its manifest or its metadata/ entry)
                Set<String> jars = new TreeSet<>();
                for (String name : new String[] {"metadata", "META-INF/MANIFEST.MF"}) {
                    for (Enumeration<URL> urls = loader().getResources(name); urls.hasMoreElements();) {
                        URL url = urls.nextElement();
                        if ("file".equals(url.getProtocol()) && name.equals("metadata")) {
                            File[] files = new File(url.toURI()).listFiles();
                            for (File f : files == null ? new File[0] : files) {
                                addId(ids, f.getName());
                            }
                        } else if ("jar".equals(url.getProtocol())) {
                            jars.add(((JarURLConnection) url.openConnection()).getJarFileURL().toURI().getPath());
                        }
                    }
                }
                for (String path : jars) {
                    try (JarFile jar = new JarFile(path)) {
                        for (Enumeration<JarEntry> es = jar.entries(); es.hasMoreElements();) {
                            String n = es.nextElement().getName();
                            if (n.startsWith("metadata/") && n.indexOf('/', 9) < 0) {
                                addId(ids, n.substring(9));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("读取元数据目录出错", e);
            }
            knownIds = ids;
        }
        return knownIds;
    }

    private static void addId(Set<String> ids, String fileName) {
        if (fileName.endsWith(".json")) {
            ids.add(fileName.substring(0, fileName.length() - 5));
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : EntityMetadataCache.class.getClassLoader();
    }

    private static MainEntityType entityObjectType() {
        BasedataEntityType t = new BasedataEntityType(DataStore.ENTITY_OBJECT);
        t.setDisplayName(new LocaleString("实体对象"));
        t.setPrimaryKey(new TextProp("id", null));
        t.addProperty(new TextProp("number", new LocaleString("编码")));
        t.addProperty(new TextProp("name", new LocaleString("名称")));
        return t;
    }

    private static MainEntityType read(String entityId) {
        String text;
        // Types come only from these class-path JSON resources. The platform's cache builds them
        // from the metadata deployed to it instead.
        try (InputStream in = loader().getResourceAsStream("metadata/" + entityId + ".json")) {
            if (in == null) {
                return null;
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("读取元数据出错: " + entityId, e);
        }
        JSONObject j = JSON.parseObject(text, Feature.OrderedField);
        String kind = j.getString("kind");
        MainEntityType t;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType(entityId);
            bill.setMainOrg(j.getString("mainOrg"));
            t = bill;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType bd = new BasedataEntityType(entityId);
            bd.setBillStatus(j.getString("billStatus"));
            t = bd;
        } else {
            t = new MainEntityType(entityId);
        }
        t.setDisplayName(new LocaleString(j.getString("name")));
        t.setPrimaryKey(new LongProp("id", null));
        addFields(t, j.getJSONObject("fields"));
        JSONObject entries = j.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject ej = entries.getJSONObject(key);
                EntryType entry = new EntryType(key);
                entry.setDisplayName(new LocaleString(ej.getString("name") == null ? key : ej.getString("name")));
                entry.setParent(t);
                entry.setPrimaryKey(new LongProp("id", null));
                JSONObject fields = ej.getJSONObject("fields");
                if (fields == null || !fields.containsKey("seq")) {
                    entry.addProperty(new IntegerProp("seq", new LocaleString("序号")));
                }
                addFields(entry, fields);
                t.addProperty(new EntryProp(entry));
            }
        }
        if (j.getJSONArray("plugins") != null) {
            t.getPlugins().addAll(j.getJSONArray("plugins").toJavaList(String.class));
        }
        JSONObject ops = j.getJSONObject("operations");
        if (ops != null) {
            for (String op : ops.keySet()) {
                t.setOpPlugins(op, ops.getJSONArray(op).toJavaList(String.class));
            }
        }
        return t;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            type.addProperty(createProp(type.getName(), key, fields.getJSONObject(key)));
        }
    }

    private static DynamicProperty createProp(String owner, String key, JSONObject f) {
        LocaleString caption = new LocaleString(f.getString("name") == null ? key : f.getString("name"));
        String base = f.getString("base");
        String type = String.valueOf(f.getString("type"));
        if (base == null && (type.equals("basedata") || type.equals("unit") || type.equals("mulbasedata"))) {
            throw new IllegalArgumentException("元数据 " + owner + "." + key + " 没有写 base");
        }
        switch (type) {
            case "text":
                return new TextProp(key, caption);
            case "integer":
                return new IntegerProp(key, caption);
            case "decimal":
                return new DecimalProp(key, caption);
            case "amount":
                return new AmountProp(key, caption);
            case "qty":
                return new QtyProp(key, caption);
            case "price":
                return new PriceProp(key, caption);
            case "date":
                return new DateProp(key, caption);
            case "boolean":
                return new BooleanProp(key, caption);
            case "combo":
            case "mulcombo":
                ComboProp combo = "combo".equals(type) ? new ComboProp(key, caption) : new MulComboProp(key, caption);
                JSONObject items = f.getJSONObject("items");
                if (items != null) {
                    for (String v : items.keySet()) {
                        combo.getComboItems().add(new ValueMapItem(v, new LocaleString(items.getString(v))));
                    }
                }
                return combo;
            case "basedata":
                return new BasedataProp(key, caption, base);
            case "unit":
                return new UnitProp(key, caption, base);
            case "entityobject":
                return new BasedataProp(key, caption, DataStore.ENTITY_OBJECT);
            case "mulbasedata":
                return new MulBasedataProp(key, caption, base);
            default:
                throw new IllegalArgumentException("元数据 " + owner + "." + key + " 的字段类型不认识: " + type);
        }
    }
}
