// Stand-in for the kd.bos platform: a property of a DynamicObjectType (plain: keeps values as given).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final LocaleString displayName;
    private IDataEntityType parent;

    public DynamicProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** The value an unset property reads as. */
    public Object getDefaultValue() {
        return null;
    }

    /** Turns a value being set into the type this property holds. */
    public Object convertValue(Object value) {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
