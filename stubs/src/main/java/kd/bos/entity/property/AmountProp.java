// Stand-in for the kd.bos platform: an amount field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;

    public AmountProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
