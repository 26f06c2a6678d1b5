// Stand-in for the kd.bos platform: a decimal field, held at the column's scale (10 places) as the database returns it.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    private static final int SCALE = 10;

    public DecimalProp(String name, LocaleString displayName) {
        super(name, displayName);
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO.setScale(SCALE);
    }

    @Override
    public Object convertValue(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s).setScale(SCALE, RoundingMode.HALF_UP);
    }
}
