// Stand-in for the kd.bos platform: a multi-select base-data field; rows carry fbasedataid / fbasedataid_id.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, LocaleString displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
        itemType = new DynamicObjectType(name);
        itemType.setPrimaryKey(new LongProp("pkid", null));
        itemType.addProperty(new BasedataProp("fbasedataid", displayName, baseEntityId));
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The type of the rows. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }

    /** Takes a collection of rows as it is; pks or base-data objects (collection or array) become rows. */
    @Override
    public Object convertValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : null;
        if (value != null && items == null) {
            throw new IllegalArgumentException("多选基础资料 " + getName() + " 的值应为集合: " + value);
        }
        if (items != null) {
            for (Object item : items) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", item);
            }
        }
        return rows;
    }
}
