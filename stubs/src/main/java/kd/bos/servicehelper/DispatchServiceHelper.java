// Stand-in for the kd.bos platform: calls another cloud's business service (here only occ ItemClassService).
package kd.bos.servicehelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        if ("ItemClassService".equals(serviceName) && "getItemByClass".equals(methodName)) {
            return getItemByClass((Collection<?>) args[0]);
        }
        // Any other service throws in this stub, whereas the platform dispatches to whatever
        // business service is registered under the given cloud, app and name.
        throw new UnsupportedOperationException(
                String.format("no business service %s.%s.%s.%s", cloudId, appId, serviceName, methodName));
    }

    /** occ ItemClassService.getItemByClass: ids of the items (ocdbd_iteminfo) in the given item classes. */
    private static Set<Long> getItemByClass(Collection<?> itemClassIds) {
        Set<Long> classIds = new HashSet<>();
        for (Object id : itemClassIds) {
            classIds.add(Long.valueOf(String.valueOf(id)));
        }
        Set<Long> itemIds = new HashSet<>();
        QFilter filter = new QFilter("itemclass", "in", classIds);
        for (DynamicObject row : QueryServiceHelper.query("ocdbd_iteminfo", "id", filter.toArray())) {
            itemIds.add(row.getLong("id"));
        }
        return itemIds;
    }
}
