// Stand-in for the kd.bos platform: builds the parameter of a list (F7) form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean multiSelect) {
        return createShowListForm(formId, multiSelect, 0, false);
    }

    /** multiSelect, f7Style and lookUp only change how the platform draws the list. */
    public static ListShowParameter createShowListForm(String formId, boolean multiSelect, int f7Style, boolean lookUp) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        return p;
    }
}
