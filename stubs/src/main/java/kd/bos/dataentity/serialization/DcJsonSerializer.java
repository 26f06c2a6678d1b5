// Stand-in for the kd.bos platform: serializes a bean to a map keyed by its property names (getItems -> "Items").
package kd.bos.dataentity.serialization;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.OrmUtils;

public class DcJsonSerializer {

    /**
     * The binder is ignored in this stub. The platform serializer uses it to resolve the entity
     * types it writes, whereas this stub reads bean getters by reflection.
     */
    public DcJsonSerializer(ListDcxmlBinder binder) {
    }

    /** Each non-null property of the object's bean type; nested beans become maps, collections lists. */
    public Map<String, Object> serializeToMap(Object obj, Object context) {
        Map<String, Object> map = new LinkedHashMap<>();
        OrmUtils.BeanEntityType type = (OrmUtils.BeanEntityType) OrmUtils.getDataEntityType(obj.getClass());
        for (Map.Entry<String, Method> e : type.getGetters().entrySet()) {
            Object v;
            try {
                v = e.getValue().invoke(obj);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("读取属性 " + e.getKey() + " 失败", ex);
            }
            if (v != null) {
                map.put(e.getKey(), toValue(v));
            }
        }
        return map;
    }

    private Object toValue(Object v) {
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object x : (Collection<?>) v) {
                list.add(x == null ? null : toValue(x));
            }
            return list;
        }
        return serializeToMap(v, null);
    }
}
