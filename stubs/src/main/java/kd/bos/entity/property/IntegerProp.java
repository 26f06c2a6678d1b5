// Stand-in for the kd.bos platform: an integer field (held as Long).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class IntegerProp extends LongProp {
    private static final long serialVersionUID = 1L;

    public IntegerProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
