/*
 * Runs the scheduled rebate task end to end on example/data.json, which is reloaded before each
 * test. Results are read straight from the data store: output bills keyed by source target number,
 * task and subtask log rows, and target status. Each test edits the data through small helpers
 * (set, addRow, load), calls run once or twice, and compares bills row by row by numeric value.
 * Plugins registered on the proxy are cleared after each test. Tests that run twice take the
 * second run's subtasks as store rows 2 and 3, so they depend on rows staying in insertion order.
 */
package kd.mpscmm.msrcs.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msrcs.TestData;
import kd.mpscmm.msrcs.engine.common.TaskStatusManager;
import kd.mpscmm.msrcs.task.RebateCalculateTask;
import kd.sdk.mpscmm.msrcs.extpoint.IRebatePlugin;

/**
 * 返利计算调度任务：政策目标 -> 返利计算 -> 输出单据，以及运行所依赖的规则
 * <p>
 * 数据取自 example/data.json：甲（PT-0001）华东已审核订单 8000 -> 2%，乙（PT-0002）15000 -> 3%
 */
class RebateEngineTest {

    private static final String OUTPUT = "occpic_rebateprebudget";

    @BeforeEach
    void loadExample() {
        TestData.loadExample();
    }

    @AfterEach
    void dropPlugins() {
        // Registrations stay on the proxy until cleared, so without this a grouping plugin from
        // one test would regroup targets in later tests.
        PluginProxy.clear();
    }

    private static void run() {
        // Executes the task directly with the current request context and an empty parameter map.
        new RebateCalculateTask().execute(RequestContext.get(), new HashMap<>());
    }

    /** 政策目标编号 -> 输出单据 */
    private static Map<String, DynamicObject> outputBills() {
        // toMap throws on a duplicate target number, so a run that wrote two bills for one target
        // fails here.
        return DataStore.load(OUTPUT).stream().collect(Collectors.toMap(o -> o.getString("srctargetno"), o -> o));
    }

    /** 物料编码 -> [销售金额, 返利比例, 返利金额] */
    private static Map<String, List<BigDecimal>> rows(DynamicObject bill) {
        // The TreeMap orders rows by material number (M001 before M002), so assertRows can compare
        // them by position. If two rows had the same material, the later one would replace the
        // earlier.
        Map<String, List<BigDecimal>> rows = new TreeMap<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            rows.put(row.getDynamicObject("material").getString("number"), Arrays.asList(row.getBigDecimal("amount"),
                row.getBigDecimal("rebaterate"), row.getBigDecimal("rebateamount")));
        }
        return rows;
    }

    private static List<BigDecimal> row(String amount, String rate, String rebate) {
        return List.of(new BigDecimal(amount), new BigDecimal(rate), new BigDecimal(rebate));
    }

    /** 逐项按数值比较 */
    private static void assertRows(Map<String, List<List<BigDecimal>>> expected, Map<String, DynamicObject> bills) {
        // Target numbers must match exactly; then each bill's rows, in material-number order, are
        // compared by index with the expected list.
        assertEquals(expected.keySet(), bills.keySet());
        for (String targetNo : expected.keySet()) {
            Map<String, List<BigDecimal>> actual = rows(bills.get(targetNo));
            assertEquals(expected.get(targetNo).size(), actual.size(), targetNo);
            int i = 0;
            for (List<BigDecimal> actualRow : actual.values()) {
                List<BigDecimal> expectedRow = expected.get(targetNo).get(i++);
                for (int j = 0; j < 3; j++) {
                    // compareTo ignores scale, so 100 and 100.00 count as equal, which
                    // assertEquals on two BigDecimals would not accept.
                    assertEquals(0, expectedRow.get(j).compareTo(actualRow.get(j)), targetNo + " " + actual);
                }
            }
        }
    }

    private static Map<Long, DynamicObject> subtasksByTarget() {
        // Keyed by sourceid, the target id. toMap fails if a target has two subtasks in the store,
        // so tests that run twice read a subList instead.
        return DataStore.load("msrcs_subtask").stream().collect(Collectors.toMap(o -> o.getLong("sourceid"), o -> o));
    }

    private static void set(String entityId, long pk, String field, Object value) {
        // Loads the stored row, sets one field and saves it back.
        DynamicObject o = BusinessDataServiceHelper.loadSingle(pk, entityId);
        o.set(field, value);
        save(o);
    }

    /** 甲的修改时间改为与乙相同，两者按默认分组合为一个任务 */
    private static void sameTask() {
        set("occpic_rebatetarget", 1001L, "modifytime", BusinessDataServiceHelper.loadSingle(1002L, "occpic_rebatetarget").getDate("modifytime"));
    }

    private static void save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[] {o});
    }

    private static void load(String json) {
        // Test JSON is written with single quotes; every one becomes a double quote, so values
        // must not contain apostrophes.
        DataStore.loadJson(json.replace('\'', '"'));
    }

    /** 给单据的分录加一行并保存：字段、值交替 */
    private static void addRow(String entityId, long pk, String entry, Object... fieldValues) {
        DynamicObject o = BusinessDataServiceHelper.loadSingle(pk, entityId);
        DynamicObject row = o.getDynamicObjectCollection(entry).addNew();
        // fieldValues alternates name and value and must hold an even number of items.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        save(o);
    }

    /** 规则加一个按物料列自定义匹配的商品范围条件，乙的商品范围加一行该条件字段的值 */
    private static void restrictTargetPT0002(String policyCol, String matchPlugin, long value) {
        // The new rule condition uses match mode cus and a match-plugin class from the
        // policyparserule package; the target side stores its value in the column's _id field.
        addRow("msrcs_policyparserule", 1L, "entryentity", "conditiontype", "B", "modelcol", "material",
            "policycol", policyCol, "matchmode", "cus", "matchplugin", "kd.mpscmm.msrcs.business.policyparserule." + matchPlugin);
        addRow("occpic_rebatetarget", 1002L, "itemclassentity", policyCol + "_id", value);
    }

    @Test
    void scheduledRunWritesEachTargetsRebatesAsAmountsTimesPercentsAndLogsTheTasks() {
        run();

        // 甲：5000 x 2%、3000 x 2%（华南订单与未审核订单不计）；乙：(6000 + 4000) x 3%、5000 x 3%
        assertRows(Map.of(
            "PT-0001", List.of(row("5000", "2", "100.00"), row("3000", "2", "60.00")),
            "PT-0002", List.of(row("10000", "3", "300.00"), row("5000", "3", "150.00"))), outputBills());
        DynamicObject bill = outputBills().get("PT-0001");
        assertEquals("甲商贸有限公司", bill.getDynamicObject("customer").getString("name"));
        // The bill header takes the target's customer and its organization 1.
        assertEquals(1L, bill.getLong("org_id"));

        List<DynamicObject> tasks = DataStore.load("msrcs_task");
        assertEquals(1, tasks.size());
        assertEquals("Z", tasks.get(0).getString("status"));
        assertEquals(2, tasks.get(0).getInt("taskcount"));
        Map<Long, DynamicObject> subtasks = subtasksByTarget();
        assertEquals(2, subtasks.size());
        // Records count source rows, not bill rows: PT-0001 has two (5000 and 3000), and PT-0002
        // has three (6000, 4000 and 5000), which merge into two bill rows.
        for (long[] expected : new long[][] {{1001, 2}, {1002, 3}}) {
            DynamicObject subtask = subtasks.get(expected[0]);
            assertEquals("Z", subtask.getString("status"));
            assertEquals(expected[1], subtask.getLong("records"));
            assertEquals(expected[1], subtask.getLong("success"));
            assertEquals(tasks.get(0).getString("taskno"), subtask.getString("maintaskno"));
        }
        // 未审核的 PT-0003 不计算；生效期内的目标置为"需要计算"
        assertEquals("B", BusinessDataServiceHelper.loadSingle(1003L, "occpic_rebatetarget").getString("calculatestatus"));
        // No bill at all carries PT-0003's number.
        assertTrue(DataStore.load(OUTPUT).stream().noneMatch(o -> o.getString("srctargetno").equals("PT-0003")));
    }

    @Test
    void aSecondRunUpdatesTheExistingOutputBillInsteadOfAddingOne() {
        run();
        // The first bill's primary key is kept to prove the second run updates that bill instead
        // of adding one.
        Object pk = outputBills().get("PT-0001").getPkValue();
        // 甲再下一单 4000 的冰箱：合计 12000，升到 3% 阶梯
        load("{'ocbsoc_saleorder': [{'id': 306, 'billno': 'SO-0006', 'billstatus': 'C', 'saleorg': 1, 'customer': 101,"
            + " 'currency': 1, 'billentry': [{'material': 202, 'qty': 8, 'price': 500.00, 'amount': 4000.00}]}]}");

        run();

        Map<String, DynamicObject> bills = outputBills();
        assertEquals(2, bills.size());
        assertEquals(pk, bills.get("PT-0001").getPkValue());
        // M002 now sums 3000 + 4000 = 7000, and every row takes 3%: 5000 x 3% = 150 and 7000 x 3%
        // = 210.
        assertRows(Map.of(
            "PT-0001", List.of(row("5000", "3", "150.00"), row("7000", "3", "210.00")),
            "PT-0002", List.of(row("10000", "3", "300.00"), row("5000", "3", "150.00"))), bills);
        // Each run adds its own task row.
        assertEquals(2, DataStore.load("msrcs_task").size());
    }

    @Test
    void aTargetWhoseCustomerHasNoSourceRowsLosesItsOutputBillWhenNoDataModelIsA() {
        // 与乙同一任务
        sameTask();
        run();
        assertEquals(2, outputBills().size());
        // 同一任务的两个目标各记各的记录数
        Map<Long, DynamicObject> subtasks = subtasksByTarget();
        // With both targets in one task, the records are still counted per target: 2 and 3.
        assertEquals(List.of(2L, 3L), List.of(subtasks.get(1001L).getLong("records"), subtasks.get(1002L).getLong("records")));
        // 甲的订单撤回审核
        set("ocbsoc_saleorder", 301L, "billstatus", "A");

        run();

        // PT-0001's bill is removed, not left with the old figures.
        assertEquals(List.of("PT-0002"), List.copyOf(outputBills().keySet()));
        // Rows 2 and 3 are the second run's subtasks; PT-0001's one still ends with status Z, as
        // in a normal run, but with zero records.
        DynamicObject subtask = DataStore.load("msrcs_subtask").subList(2, 4).stream()
            .filter(o -> o.getLong("sourceid") == 1001L).findFirst().orElseThrow();
        assertEquals("Z", subtask.getString("status"));
        assertEquals(0, subtask.getLong("records"));
    }

    @Test
    void aTargetAloneInItsTaskWithNoSourceRowsAlsoLosesItsOutputBill() {
        run();
        // 甲自成一个任务，订单撤回审核后该任务一行数据也没有
        set("ocbsoc_saleorder", 301L, "billstatus", "A");

        run();

        // Same outcome when PT-0001 is grouped alone and its task therefore has no rows at all.
        assertEquals(List.of("PT-0002"), List.copyOf(outputBills().keySet()));
    }

    @Test
    void aMappingToAFieldTheOutputBillLacksIsPassedOver() {
        // Adds an output mapping whose target field tid does not exist on the bill; the run must
        // skip it and write the same figures as the plain run.
        addRow("msrcs_rebateoutput", 1L, "botpentry", "tid", "nosuchfield", "valuetype", "0", "sourcefieldtype", "B", "sid", "billno");

        run();

        assertRows(Map.of(
            "PT-0001", List.of(row("5000", "2", "100.00"), row("3000", "2", "60.00")),
            "PT-0002", List.of(row("10000", "3", "300.00"), row("5000", "3", "150.00"))), outputBills());
    }

    @Test
    void aRunUnderANameThatIsRunningIsRefused() {
        // Marks the run name as running before the task starts.
        TaskStatusManager.readyRun("rebate_channel_occpic_rebatetarget");
        try {
            KDBizException e = assertThrows(KDBizException.class, RebateEngineTest::run);
            assertTrue(e.getMessage().contains("正在运行"), e.getMessage());
            // The refusal comes before any task log or bill is written.
            assertTrue(DataStore.load("msrcs_task").isEmpty());
            assertTrue(DataStore.load(OUTPUT).isEmpty());
        } finally {
            // The finally block frees the name even if an assertion fails, so the run below and
            // later tests are not blocked.
            TaskStatusManager.endRun("rebate_channel_occpic_rebatetarget");
        }
        run();
        assertEquals(2, outputBills().size());
        // After a normal run the name is free again.
        assertFalse(TaskStatusManager.isRun("rebate_channel_occpic_rebatetarget"));
    }

    @Test
    void aGroupingPluginsKeySplitsTargetsIntoSeparateTasks() {
        // 同一政策、同样的起止与修改时间：默认合为一个任务
        sameTask();
        run();
        // Both subtasks of the first run share one task number.
        assertEquals(1, DataStore.load("msrcs_subtask").stream().map(o -> o.getString("taskno")).distinct().count());

        // The plugin returns each target's bill number as the group key, so targets that share a
        // default key are split into one task each.
        PluginProxy.register("MPSCMM_MSRCS_TARGET_GROUP", (IRebatePlugin) target -> target.getString("billno"));
        run();
        // Rows 2 and 3 come from the second run.
        List<DynamicObject> secondRun = DataStore.load("msrcs_subtask").subList(2, 4);
        assertEquals(2, secondRun.stream().map(o -> o.getString("taskno")).distinct().count());
    }

    @Test
    void aFailingTaskIsRecordedAndTheOtherTasksStillRun() {
        // Formula 9 names a plugin class that is not present; pointing PT-0001 at it makes only
        // PT-0001's task fail.
        load("{'msrcs_rebateformula': [{'id': 9, 'number': 'BROKEN', 'plugin': 'kd.mpscmm.msrcs.NoSuchCalculator'}]}");
        set("occpic_rebatetarget", 1001L, "nrebatetype_id", 9L);

        run();

        assertEquals(List.of("PT-0002"), List.copyOf(outputBills().keySet()));
        DynamicObject task = DataStore.load("msrcs_task").get(0);
        // The main task is marked C with one failure; the failed subtask is marked D, while the
        // other still reaches Z, so one failure does not stop the remaining tasks.
        assertEquals("C", task.getString("status"));
        assertEquals(1, task.getInt("failcount"));
        assertEquals("D", subtasksByTarget().get(1001L).getString("status"));
        assertEquals("Z", subtasksByTarget().get(1002L).getString("status"));
    }

    @Test
    void aFixedAmountIsSplitByAmountWithTheTailOnTheLastRow() {
        load("{'msrcs_rebateformula': [{'id': 3, 'number': 'CALC-FIXED', 'formulatype': 'B',"
            + " 'plugin': 'kd.mpscmm.msrcs.engine.formula.calculator.FixAmountCalculator'}]}");
        // The rule gains a calculation variable, fixedrebate, read from column fixedamount of the
        // target's formulaentity rows; formula 3 uses FixAmountCalculator, and every such row is
        // set to 100.
        addRow("msrcs_policyparserule", 1L, "calentity", "varcol", "fixedrebate", "sourceentity", "occpic_rebatetarget",
            "sourcecol", "fixedamount", "sourceentrykey", "formulaentity");
        DynamicObject target = BusinessDataServiceHelper.loadSingle(1001L, "occpic_rebatetarget");
        target.set("nrebatetype_id", 3L);
        target.getDynamicObjectCollection("formulaentity").forEach(r -> r.set("fixedamount", new BigDecimal("100")));
        save(target);

        run();

        // 100 按 5000 : 3000 分摊：5000/8000 = 0.625 得 62.50，3000/8000 = 0.375 得 37.50，尾差 0 补到最后一行
        Map<String, List<BigDecimal>> rows = rows(outputBills().get("PT-0001"));
        assertEquals(0, new BigDecimal("62.50").compareTo(rows.get("M001").get(2)), rows.toString());
        assertEquals(0, new BigDecimal("37.50").compareTo(rows.get("M002").get(2)), rows.toString());
    }

    @Test
    void aCusConditionWithMaterialClassMatchKeepsTheClassAndItsSubClasses() {
        // Adds material M003 in group G02, puts group G0102 under G01, and adds a 3000 order of
        // M003 for customer 102.
        load("{'bd_material': [{'id': 203, 'number': 'M003', 'name': '油烟机', 'masterid': 203, 'createorg': 1}],"
            + " 'bd_materialgroup': [{'id': 401, 'number': 'G01', 'name': '家电', 'masterid': 401},"
            + "   {'id': 403, 'number': 'G0102', 'name': '冰箱', 'parent': 401, 'masterid': 403},"
            + "   {'id': 404, 'number': 'G02', 'name': '厨电', 'masterid': 404}],"
            + " 'bd_materialgroupdetail': [{'id': 501, 'group': 401, 'material': 201},"
            + "   {'id': 502, 'group': 403, 'material': 202}, {'id': 503, 'group': 404, 'material': 203}],"
            + " 'ocbsoc_saleorder': [{'id': 307, 'billno': 'SO-0007', 'billstatus': 'C', 'saleorg': 1, 'customer': 102,"
            + "   'currency': 1, 'billentry': [{'material': 203, 'qty': 1, 'price': 3000.00, 'amount': 3000.00}]}]}");
        // PT-0002 is limited to material class 401. The expected rows equal those of the plain
        // run, so the 3000 order of M003 is dropped and the total stays at 15000, at 3%.
        restrictTargetPT0002("materialclass", "MaterialClassConditionMatch", 401L);

        run();

        // 乙：家电（M001）及其下级冰箱（M002）计入，厨电（M003）不计；甲没有商品范围，不受限
        assertRows(Map.of(
            "PT-0001", List.of(row("5000", "2", "100.00"), row("3000", "2", "60.00")),
            "PT-0002", List.of(row("10000", "3", "300.00"), row("5000", "3", "150.00"))), outputBills());
    }

    @Test
    void aCusConditionWithItemClassMatchKeepsOnlyTheMaterialsOfItemsInTheClass() {
        // Item I001 links material 201 to class 602, and I002 links material 202 to class 601.
        load("{'ocdbd_itemclass': [{'id': 601, 'number': 'IC01', 'name': '冰箱类', 'masterid': 601},"
            + "   {'id': 602, 'number': 'IC02', 'name': '空调类', 'masterid': 602}],"
            + " 'ocdbd_iteminfo': [{'id': 701, 'number': 'I001', 'material': 201, 'itemclass': 602},"
            + "   {'id': 702, 'number': 'I002', 'material': 202, 'itemclass': 601}]}");
        // Limiting PT-0002 to class 601 keeps only M002, dropping M001's 6000 + 4000.
        restrictTargetPT0002("itemclass", "ItemClassConditionMatch", 601L);

        run();

        // 乙：只有冰箱类商品的物料 M002 计入，5000 落在第一档 2%；甲没有商品范围，不受限
        assertRows(Map.of(
            "PT-0001", List.of(row("5000", "2", "100.00"), row("3000", "2", "60.00")),
            "PT-0002", List.of(row("5000", "2", "100.00"))), outputBills());
    }

    @Test
    void anOutputBillWithAMainOrgGetsThatOrgsCopiesOfControlledBaseData() {
        // Adds copies of customer 101 and material 201 under organization 2 that share their
        // master ids; PT-0001 is then moved to organization 2 with customer 111.
        load("{'bd_customer': [{'id': 111, 'number': 'C001', 'name': '甲商贸(华南)', 'masterid': 101, 'createorg': 2}],"
            + " 'bd_material': [{'id': 211, 'number': 'M001', 'name': '变频空调(华南)', 'masterid': 201, 'createorg': 2}]}");
        set("occpic_rebatetarget", 1001L, "bizorg_id", 2L);
        set("occpic_rebatetarget", 1001L, "benifitcustomer_id", 111L);

        run();

        // 华南的订单 SO-0004：2000 x 2%
        DynamicObject bill = outputBills().get("PT-0001");
        assertEquals(2L, bill.getLong("org_id"));
        assertEquals(111L, bill.getLong("customer_id"));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // The row material is the organization 2 copy 211, not 201.
        assertEquals(211L, row.getLong("material_id"));
        assertEquals(0, new BigDecimal("40.00").compareTo(row.getBigDecimal("rebateamount")));
    }
}
