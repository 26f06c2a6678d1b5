// Stand-in for the kd.bos platform: a multi-select combo control.
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class MulComboEdit extends ComboEdit {

    public MulComboEdit(String key, IFormView view) {
        super(key, view);
    }
}
