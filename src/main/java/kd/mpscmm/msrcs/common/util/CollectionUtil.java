/*
 * Static helper that cuts a list into consecutive batches in the source order.
 */
package kd.mpscmm.msrcs.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 集合工具类
 **/
public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * 按批次大小顺序拆分集合
     *
     * @param list 原集合
     * @param size 每批最大数量
     * @return 拆分后的批次，顺序与原集合一致
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        // A size of zero or less puts everything in one batch; e.g. 5 items with size 2 give
        // batches of 2, 2 and 1.
        int batchSize = size > 0 ? size : list.size();
        for (int start = 0; start < list.size(); start += batchSize) {
            // Each batch is copied out of the subList view, so a batch stays usable after the
            // source list changes.
            result.add(new ArrayList<>(list.subList(start, Math.min(start + batchSize, list.size()))));
        }
        return result;
    }
}
