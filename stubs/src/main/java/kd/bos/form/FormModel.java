// Stand-in for the kd.bos platform: the data model of an open form over one data entity.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

public class FormModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();

    FormModel(FormView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * In this stub includeEntry is ignored, and the same object is returned with all of its entry
     * rows. The platform instead loads the entry rows fully only when includeEntry is true.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The entry a field lives in, or null for a header field. */
    public String getEntryKey(String fieldKey) {
        IDataEntityProperty prop = property(fieldKey);
        return prop.getParent() instanceof EntryType ? prop.getParent().getName() : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row, false);
        Object value = target == null ? null : target.get(key);
        // a combo with nothing chosen reads as null
        return property(key) instanceof ComboProp && "".equals(value) ? null : value;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        IDataEntityProperty prop = property(key);
        DynamicObject target = target(key, row, true);
        int rowIndex = getEntryKey(key) == null ? 0 : (row < 0 ? getEntryCurrentRowIndex(getEntryKey(key)) : row);
        Object newValue = convert(prop, value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        target.set(key, newValue);
        newValue = target.get(key);
        view.changed(key, rowIndex, getEntryKey(key) != null, oldValue, newValue);
        ChangeData change = new ChangeData(rowIndex, oldValue, newValue);
        view.firePropertyChanged(new PropertyChangedArgs(prop, new ChangeData[] { change }));
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        Integer row = currentRows.get(entryKey.toLowerCase());
        if (row != null && row < size) {
            return row;
        }
        return size > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        int size = getEntryEntity(entryKey).size();
        if (row < 0 || row >= size) {
            throw new KDBizException(String.format("%s has no row %d (%d rows)", entryKey, row, size));
        }
        currentRows.put(entryKey.toLowerCase(), row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey.toLowerCase());
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    private IDataEntityProperty property(String key) {
        IDataEntityProperty prop = type.findProperty(key);
        if (prop == null) {
            throw new KDBizException(String.format("form %s has no field %s", type.getName(), key));
        }
        return prop;
    }

    private DynamicObject target(String key, int row, boolean forWrite) {
        String entry = getEntryKey(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        if (index < 0 || index >= rows.size()) {
            if (forWrite) {
                throw new KDBizException(String.format("%s has no row %d (%d rows)", entry, index, rows.size()));
            }
            return null;
        }
        return rows.get(index);
    }

    /** A base-data field takes the stored object or its pk (a pk that is not stored is refused). */
    private static Object convert(IDataEntityProperty prop, Object value) {
        if (!(prop instanceof BasedataProp) || value instanceof DynamicObject) {
            return ((DynamicProperty) prop).convertValue(value);
        }
        if (value instanceof String) {
            String s = (String) value;
            value = s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s.isEmpty() ? null : s;
        }
        if (value == null || (value instanceof Number && ((Number) value).longValue() == 0L)) {
            return null;
        }
        String baseId = ((BasedataProp) prop).getBaseEntityId();
        DynamicObject ref = DataStore.loadSingle(baseId, value);
        if (ref == null) {
            throw new KDBizException(String.format("%s has no data %s", baseId, value));
        }
        return ref;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(String.valueOf(((DynamicObject) a).getPkValue()),
                    String.valueOf(((DynamicObject) b).getPkValue()));
        }
        if (a instanceof String && ((String) a).isEmpty()) {
            a = null;
        }
        if (b instanceof String && ((String) b).isEmpty()) {
            b = null;
        }
        return Objects.equals(a, b);
    }
}
