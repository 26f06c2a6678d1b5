// Stand-in for the kd.bos platform: form metadata; every entity with metadata has a list form built from its type.
package kd.bos.form;

import kd.bos.servicehelper.MetadataServiceHelper;

public class FormMetadataCache {

    /** The list form config of an entity (here its entity type), or null when no metadata names it. */
    public static Object getListFormConfig(String formId) {
        return MetadataServiceHelper.getDataEntityType(formId);
    }
}
