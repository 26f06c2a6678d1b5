// Stand-in for the kd.bos platform: a base-data field; holds the referenced DynamicObject, x_id its pk.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

public class BasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final String baseEntityId;

    public BasedataProp(String name, LocaleString displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getDisplayProp() {
        return "name";
    }

    /** The pk an empty reference reads as through {@code x_id}: 0L, or "" for entity objects. */
    public Object getEmptyPkValue() {
        return DataStore.ENTITY_OBJECT.equals(baseEntityId) ? "" : 0L;
    }

    /** A DynamicObject is kept; a pk is turned into the stored object it names. */
    @Override
    public Object convertValue(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        return DataStore.reference(baseEntityId, value);
    }
}
