// Stand-in for the kd.bos platform: ORM entry; builds the row meta of a select on an entity.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;

public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** One column per select item ({@code path as alias}, or a plain path), typed from the entity's fields. */
    public RowMeta createRowMeta(String entityName, String selectFields) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        List<Field> fields = new ArrayList<>();
        for (OrmInput.SelectItem item : OrmInput.parse(selectFields)) {
            DataType type = item.constant != null ? DataType.BigDecimalType : typeOf(entityType, item.source);
            fields.add(new Field(item.alias, type));
        }
        return new RowMeta(fields.toArray(new Field[0]));
    }

    private static DataType typeOf(MainEntityType entityType, String path) {
        MainEntityType type = entityType;
        IDataEntityProperty property = null;
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if ("id".equalsIgnoreCase(segment)) {
                return type.getPrimaryKey() instanceof LongProp ? DataType.LongType : DataType.AnyType;
            }
            property = type.findProperty(segment);
            if (property == null) {
                throw new IllegalArgumentException("Field " + path + " not found in " + entityType.getName());
            }
            if (property instanceof EntryProp) {
                continue;
            }
            if (property instanceof BasedataProp && i < segments.length - 1) {
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            } else if (i < segments.length - 1) {
                throw new IllegalArgumentException("Field " + path + " not found in " + entityType.getName());
            }
        }
        if (property instanceof BasedataProp) {
            return EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId())
                    .getPrimaryKey() instanceof LongProp ? DataType.LongType : DataType.StringType;
        }
        if (property instanceof DecimalProp) {
            return DataType.BigDecimalType;
        }
        if (property instanceof LongProp) {
            return DataType.LongType;
        }
        if (property instanceof DateProp) {
            return DataType.DateType;
        }
        if (property instanceof BooleanProp) {
            return DataType.BooleanType;
        }
        return DataType.StringType;
    }
}
