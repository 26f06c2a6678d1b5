/*
 * Drives a policy parse rule form through save and then enable, checking both the stored record
 * and the form's messages. Each test starts from the test data loaded before it. The test fills
 * the header and the first entry row through the view, then saves. It reloads the record by the
 * primary key the model now holds, and only then runs enable on the same view. The enabled flag is
 * read back from the store under that same key.
 */
package kd.mpscmm.msrcs.opplugin.policyparserule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.FormView.Message;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.TestData;

/**
 * 政策解析规则的保存、启用操作（经表单执行，操作插件准备字段并添加校验器）。
 */
class PolicyParseRuleOpTest {

    @BeforeEach
    void setUp() {
        // Loaded before every test so each run starts from the records in this resource.
        TestData.load("/rebate-forms-data.json");
    }

    @Test
    void saveThenEnableStoresTheRule() {
        FormView view = FormView.open("msrcs_policyparserule");
        view.set("number", "PPR-NEW");
        view.set("policyentity", "occpic_rebatetarget");
        view.set("rebateschema", 1L);
        // Makes row 0 of entryentity the current row, so the three sets that follow land in that
        // row; the saved row 0 is checked for policycol below.
        view.row("entryentity", 0);
        view.set("conditiontype", "A");
        view.set("policycol", "bizorg");
        view.set("modelcol", "bizorg");

        assertTrue(view.op("save").isSuccess());
        Object pk = view.getModel().getDataEntity().getPkValue();
        // A key other than 0 shows that the save gave the new record an id, which the reloads
        // below depend on.
        assertNotEquals(0L, pk);
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(pk, "msrcs_policyparserule");
        assertEquals("PPR-NEW", saved.getString("number"));
        assertEquals("occpic_rebatetarget", saved.getString("policyentity"));
        assertEquals(1L, saved.getLong("rebateschema_id"));
        assertEquals("bizorg", saved.getDynamicObjectCollection("entryentity").get(0).getString("policycol"));
        // Saving alone must not set enable to "1"; only the enable operation below may do that.
        assertNotEquals("1", saved.getString("enable"));

        assertTrue(view.op("enable").isSuccess());
        assertEquals("1", BusinessDataServiceHelper.loadSingle(pk, "msrcs_policyparserule").getString("enable"));
        // The list must hold exactly these two success messages, in this order, so any extra
        // validator or warning message fails the test.
        assertEquals(List.of(new Message("success", "save succeeded"), new Message("success", "enable succeeded")),
                view.getMessages());
    }
}
