// Stand-in for the kd.bos platform: an entity type (main entity, entry, row type).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();

    LocaleString getDisplayName();
}
