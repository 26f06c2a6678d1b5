/*
 * Checks that updating rebate targets' calculate status turns "A" into "B" only for targets whose
 * start and end times enclose the current moment. Targets already "B", "C" or "D" keep their
 * status. Before each test the store is cleared and seven audited targets are loaded, with times
 * relative to now. After the update, statuses() reads every target back and maps id to status.
 */
package kd.mpscmm.msrcs.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 返利计算：政策目标计算状态的更新
 */
class RebateCalculateHelperTest {

    private static final String TARGET = "occpic_rebatetarget";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds one target as JSON with billno "T"+id and times shifted from now by whole days; e.g.
     * target(6, "A", 1, 30) starts tomorrow and so is not yet in force when the update runs.
     */
    private static String target(long id, String status, int startDays, int endDays) {
        LocalDateTime now = LocalDateTime.now();
        return String.format("{\"id\": %d, \"billno\": \"T%d\", \"billstatus\": \"C\", \"calculatestatus\": \"%s\","
            + " \"starttime\": \"%s\", \"endtime\": \"%s\"}",
            id, id, status, FMT.format(now.plusDays(startDays)), FMT.format(now.plusDays(endDays)));
    }

    @BeforeEach
    void loadData() {
        // Clearing first leaves only the seven targets below in the store, whatever an earlier
        // test wrote.
        DataStore.clear();
        DataStore.loadJson("{\"" + TARGET + "\": ["
            + String.join(",",
                target(1, "A", -30, 30),   // 生效期内、未开始计算
                target(2, "A", -30, 30),
                target(3, "B", -30, 30),   // 已需要计算
                target(4, "C", -30, 30),   // 计算结束
                target(5, "D", -30, 30),   // 手工结束
                target(6, "A", 1, 30),     // 尚未生效
                target(7, "A", -30, -1))   // 已失效
            + "]}");
    }

    private static Map<Long, String> statuses() {
        Map<Long, String> map = new HashMap<>();
        // An empty filter array returns every stored target; the billno check confirms each id is
        // paired with the row that target() built for it.
        for (DynamicObject row : QueryServiceHelper.query(TARGET, "id,billno,calculatestatus", new QFilter[0])) {
            map.put(row.getLong("id"), row.getString("calculatestatus"));
            assertEquals("T" + row.getLong("id"), row.getString("billno"));
        }
        return map;
    }

    @Test
    void onlyTargetsInsideTheirDateWindowAndNotYetBcdBecomeB() {
        RebateCalculateHelper.updateRebateTargetCalculateStatus(TARGET);

        // Targets 1 and 2 move from A to B and target 3 stays B. Targets 4 and 5 keep C and D.
        // Target 6 starts a day from now and target 7 ended a day ago, so both stay A.
        assertEquals(Map.of(1L, "B", 2L, "B", 3L, "B", 4L, "C", 5L, "D", 6L, "A", 7L, "A"), statuses());
    }
}
