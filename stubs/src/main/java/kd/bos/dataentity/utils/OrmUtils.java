// Stand-in for the kd.bos platform: the entity type of a plain Java bean (its readable properties).
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

    /** A bean class seen as an entity type: one property per public getter, named as the getter (getItems -> Items). */
    public static class BeanEntityType implements IDataEntityType {
        private final Class<?> beanClass;
        private final Map<String, Method> getters = new TreeMap<>();

        BeanEntityType(Class<?> beanClass) {
            this.beanClass = beanClass;
            for (Method m : beanClass.getMethods()) {
                String n = m.getName();
                if (n.startsWith("get") && n.length() > 3 && m.getParameterCount() == 0 && !"getClass".equals(n)) {
                    getters.put(n.substring(3), m);
                }
            }
        }

        /** Property name -> getter, by name. */
        public Map<String, Method> getGetters() {
            return getters;
        }

        @Override
        public String getName() {
            return beanClass.getSimpleName();
        }

        @Override
        public IDataEntityType getParent() {
            return null;
        }

        @Override
        public LocaleString getDisplayName() {
            return new LocaleString(beanClass.getSimpleName());
        }
    }

    public static IDataEntityType getDataEntityType(Class<?> c) {
        return new BeanEntityType(c);
    }
}
