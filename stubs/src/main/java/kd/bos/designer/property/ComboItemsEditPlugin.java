// Stand-in for the kd.bos platform: the designer's combo-items editor; callers only name its serializer type.
package kd.bos.designer.property;

public class ComboItemsEditPlugin {

    /** The combo items as the editor (ide_comboitemsselect) reads and writes them. */
    public static class ComboJsonSerializer {
    }
}
