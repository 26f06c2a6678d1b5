// Stand-in for the kd.bos platform: entity types by form id.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    /** The entity type, or null when no metadata names it. */
    public static MainEntityType getDataEntityType(String formId) {
        return EntityMetadataCache.findDataEntityType(formId);
    }
}
