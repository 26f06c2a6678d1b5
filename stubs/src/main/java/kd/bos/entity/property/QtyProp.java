// Stand-in for the kd.bos platform: a quantity field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class QtyProp extends DecimalProp {
    private static final long serialVersionUID = 1L;

    public QtyProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
