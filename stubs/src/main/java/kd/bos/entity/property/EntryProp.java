// Stand-in for the kd.bos platform: an entry of a main entity; its value is the collection of rows.
package kd.bos.entity.property;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        super(itemType.getName(), itemType.getDisplayName());
        this.itemType = itemType;
    }

    /** The type of the rows. */
    public EntryType getItemType() {
        return itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }

    /** Takes a collection of rows as it is; a collection of maps (field -> value) becomes rows. */
    @Override
    public Object convertValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        if (value == null) {
            return rows;
        }
        if (!(value instanceof Collection)) {
            throw new IllegalArgumentException("分录 " + getName() + " 的值应为行的集合: " + value);
        }
        for (Object item : (Collection<?>) value) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) {
                row.set(e.getKey().toString(), e.getValue());
            }
        }
        return rows;
    }
}
