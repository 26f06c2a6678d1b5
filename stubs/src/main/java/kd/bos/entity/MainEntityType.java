// Stand-in for the kd.bos platform: the type of a bill or base data, with its entries, plug-ins and op plug-ins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private final List<String> plugins = new ArrayList<>();
    private final Map<String, List<String>> opPlugins = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** Form plug-in class names. */
    public List<String> getPlugins() {
        return plugins;
    }

    /** Op plug-in class names of an operation key (empty when none). */
    public List<String> getOpPlugins(String opKey) {
        return opPlugins.getOrDefault(opKey, Collections.emptyList());
    }

    public void setOpPlugins(String opKey, List<String> classNames) {
        opPlugins.put(opKey, classNames);
    }

    /** Entry row types, in order. */
    private List<EntryType> getEntryTypes() {
        List<EntryType> list = new ArrayList<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp) {
                list.add(((EntryProp) p).getItemType());
            }
        }
        return list;
    }

    /** Header and entry fields by key (no pk, no entry rows' pk, no entries themselves). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        addFields(map, this);
        for (EntryType entry : getEntryTypes()) {
            addFields(map, entry);
        }
        return map;
    }

    private static void addFields(Map<String, IDataEntityProperty> map, DynamicObjectType type) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p != type.getPrimaryKey() && !(p instanceof EntryProp) && !map.containsKey(p.getName())) {
                map.put(p.getName(), p);
            }
        }
    }

    /** A header property (fields, entries, pk) or else an entry field; null when missing. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        for (EntryType entry : getEntryTypes()) {
            if (p == null) {
                p = entry.getProperty(name);
            }
        }
        return p;
    }
}
