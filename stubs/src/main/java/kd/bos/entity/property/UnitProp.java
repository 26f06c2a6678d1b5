// Stand-in for the kd.bos platform: a unit field (base data).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class UnitProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public UnitProp(String name, LocaleString displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
