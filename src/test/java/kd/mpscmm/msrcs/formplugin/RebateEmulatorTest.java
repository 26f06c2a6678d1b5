/*
 * Tests the rebate emulator form: picking one policy target from a list, running a trial
 * calculation for it, and clearing stuck run flags. Runs are guarded by TaskStatusManager flags
 * under two keys; setUp ends both so a flag left by an earlier test cannot block execution. A
 * successful run writes one occpic_rebateprebudget bill and clears its flag; while a flag is set,
 * execute reports an error and writes nothing until btn_clean ends both runs.
 */
package kd.mpscmm.msrcs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.FormView.Message;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.mpscmm.msrcs.TestData;
import kd.mpscmm.msrcs.engine.common.TaskStatusManager;

/**
 * 返利模拟器：选政策目标、试算一个目标、清除运行状态。
 */
class RebateEmulatorTest {

    /**
     * Run-flag keys checked by the emulator; the second names the channel run for the
     * occpic_rebatetarget entity.
     */
    private static final String TEST_RUN = "test_rebate";
    private static final String CHANNEL_RUN = "rebate_channel_occpic_rebatetarget";

    @BeforeEach
    void setUp() {
        TestData.load("/rebate-forms-data.json");
        TaskStatusManager.endRun(TEST_RUN);
        TaskStatusManager.endRun(CHANNEL_RUN);
    }

    /**
     * Opens a fresh emulator, sets the target entity and replies to the list with the given key,
     * leaving the target chosen.
     */
    private static FormView chooseTarget(String pk) {
        FormView view = FormView.open("msrcs_rebateemulator");
        view.set("targetformid", "occpic_rebatetarget");
        view.click("targetvaluename");
        view.replyText(pk);
        return view;
    }

    @Test
    void executeCalculatesTheChosenTarget() {
        FormView view = FormView.open("msrcs_rebateemulator");
        view.set("targetformid", "occpic_rebatetarget");
        view.click("targetvaluename");
        ListShowParameter list = (ListShowParameter) view.getDialog();
        assertEquals("occpic_rebatetarget", list.getFormId());
        // The data set holds two rebate targets, so the list shows both rows.
        assertEquals(2, FormView.listRows(list).size());

        // Replying with a key fills the target's id, bill number and name.
        view.replyText("1001");
        assertEquals("1001", view.getModel().getValue("targetvalueid"));
        assertEquals("PT-1", view.getModel().getValue("targetvaluebillno"));
        assertEquals("甲商贸年度返利", view.getModel().getValue("targetvaluename"));

        view.click("btn_execute");
        assertTrue(view.getMessages().isEmpty(), view.getMessages().toString());
        List<DynamicObject> bills = DataStore.load("occpic_rebateprebudget");
        assertEquals(1, bills.size());
        DynamicObject bill = bills.get(0);
        assertEquals("PT-1", bill.getString("srctargetno"));
        assertEquals(101L, bill.getLong("customer_id"));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // compareTo is used so that a difference in scale alone does not fail the check.
        assertEquals(0, new BigDecimal("8000").compareTo(row.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("160").compareTo(row.getBigDecimal("rebateamount"))); // 8000 在 0~10000 档，2%
        // The flag is cleared once the run completes.
        assertFalse(TaskStatusManager.isRun(TEST_RUN));
    }

    @Test
    void withoutTargetEntityNoListIsShown() {
        FormView view = FormView.open("msrcs_rebateemulator");
        view.click("targetvaluename");
        assertEquals(List.of(new Message("error", "先选择目标对象")), view.getMessages());
        assertNull(view.getDialog());
    }

    @Test
    void cleanLetsAStuckRunGoAgain() {
        // Setting both flags simulates a run left unfinished; the error names only test_rebate,
        // checked first.
        TaskStatusManager.readyRun(TEST_RUN);
        TaskStatusManager.readyRun(CHANNEL_RUN);
        FormView view = chooseTarget("1001");

        view.click("btn_execute");
        assertEquals(List.of(new Message("error", "返利计算[test_rebate]正在运行中，请稍后再试。")), view.getMessages());
        assertTrue(DataStore.load("occpic_rebateprebudget").isEmpty());

        view.click("btn_clean");
        assertFalse(TaskStatusManager.isRun(TEST_RUN));
        assertFalse(TaskStatusManager.isRun(CHANNEL_RUN));

        // After cleaning, the same target runs and writes its single bill.
        view.click("btn_execute");
        assertEquals(1, DataStore.load("occpic_rebateprebudget").size());
    }
}
