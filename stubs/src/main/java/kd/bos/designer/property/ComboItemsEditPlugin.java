// Stand-in for the kd.bos platform: the designer's combo-items editor; only the shape of its item list is used.
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.ValueMapItem;

public class ComboItemsEditPlugin {

    /** The combo items as the editor (ide_comboitemsselect) reads and writes them. */
    public static class ComboJsonSerializer {
        private List<ValueMapItem> items = new ArrayList<>();

        @CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
        public List<ValueMapItem> getItems() {
            return items;
        }

        public void setItems(List<ValueMapItem> items) {
            this.items = items;
        }
    }
}
