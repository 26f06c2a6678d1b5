// Stand-in for the kd.bos platform: a combo field with its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public ComboProp(String name, LocaleString displayName) {
        super(name, displayName);
    }

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
