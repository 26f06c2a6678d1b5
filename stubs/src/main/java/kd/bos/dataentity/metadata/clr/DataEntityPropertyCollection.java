// Stand-in for the kd.bos platform: the ordered properties of a type, found by name ignoring case.
package kd.bos.dataentity.metadata.clr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty>, Serializable {
    private static final long serialVersionUID = 1L;
    private final List<IDataEntityProperty> list = new ArrayList<>();
    private final Map<String, IDataEntityProperty> byName = new HashMap<>();

    public void add(IDataEntityProperty p) {
        IDataEntityProperty old = byName.put(p.getName().toLowerCase(), p);
        if (old != null) {
            list.remove(old);
        }
        list.add(p);
    }

    public boolean containsKey(String name) {
        return name != null && byName.containsKey(name.toLowerCase());
    }

    public IDataEntityProperty get(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return list.iterator();
    }
}
