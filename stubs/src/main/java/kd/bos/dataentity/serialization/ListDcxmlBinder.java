// Stand-in for the kd.bos platform: the binder a DcJsonSerializer is built with; the stand-in serializes by bean type and only keeps it.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    private final boolean flag;
    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean flag, List<IDataEntityType> types) {
        this.flag = flag;
        this.types = types;
    }
}
