// Stand-in for the kd.bos platform: a multi-select combo control.
package kd.bos.form.field;


public class MulComboEdit extends ComboEdit {

    public MulComboEdit(String key) {
        super(key);
    }
}
