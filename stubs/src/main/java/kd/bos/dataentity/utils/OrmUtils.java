// Stand-in for the kd.bos platform: the entity type of a plain Java bean (its readable properties).
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
                int start = n.startsWith("get") ? 3 : (n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0);
                if (start > 0 && n.length() > start && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() != void.class && !"getClass".equals(n)) {
                    getters.put(n.substring(start), m);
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
