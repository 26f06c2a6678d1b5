// Stand-in for the kd.bos platform: form metadata; every entity with metadata has a list form.
package kd.bos.form;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormMetadataCache {

    /** The list form of an entity. */
    public static class ListFormConfig {
        private final String formId;
        private final String caption;

        ListFormConfig(String formId, String caption) {
            this.formId = formId;
            this.caption = caption;
        }

        public String getFormId() {
            return formId;
        }

        public String getCaption() {
            return caption;
        }
    }

    /** The list form config of an entity, or null when no metadata names it. */
    public static Object getListFormConfig(String formId) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(formId);
        if (type == null) {
            return null;
        }
        return new ListFormConfig(formId, type.getDisplayName() == null ? formId : type.getDisplayName().getLocaleValue());
    }
}
