// Stand-in for the kd.bos platform: the binder a DcJsonSerializer is built with (its flag and the known types).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    private final boolean flag;
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean flag, List<IDataEntityType> types) {
        this.flag = flag;
        this.types = types == null ? new ArrayList<>() : types;
    }

    public boolean getFlag() {
        return flag;
    }

    public List<IDataEntityType> getTypes() {
        return types;
    }
}
