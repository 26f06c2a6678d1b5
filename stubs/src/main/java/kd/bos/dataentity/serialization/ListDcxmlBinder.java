// Stand-in for the kd.bos platform: the binder a DcJsonSerializer is built with; the stand-in serializes by bean type and ignores it.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {

    public ListDcxmlBinder(boolean flag, List<IDataEntityType> types) {
    }
}
