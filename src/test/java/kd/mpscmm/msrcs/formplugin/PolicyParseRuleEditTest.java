/*
 * Drives the policy parse rule edit form through the FormView test harness, checking that each
 * test reloads the data set and opens stored rule 5. The tests cover the variable drop-down, the
 * filter grid bound to the policy entity, field-picker dialogs whose tree root depends on the row
 * and on the policy entity, source-value lists, and the clearing that follows a change of policy
 * entity. Picks are made by clicking a field, which opens a dialog, then replying to it; the reply
 * writes back both the key and its caption. Save persists the filter scheme and chosen fields.
 */
package kd.mpscmm.msrcs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.mpscmm.msrcs.TestData;

/**
 * 政策解析规则编辑页：变量下拉、字段选择、来源取值、过滤方案。
 */
class PolicyParseRuleEditTest {

    /** 对话框打开的字段树的根（实体标识）。 */
    static String treeRoot(FormView view) {
        // Reads the root node of the field tree held by the currently open dialog;
        // RebateOutputEditTest reuses it for its own pickers.
        return FormView.fieldTree(view.getDialog()).getId();
    }

    private FormView view;

    @BeforeEach
    void setUp() {
        // Reloading the data before each test keeps edits and saves from one test out of the next.
        TestData.load("/config-forms-data.json");
        view = FormView.open("msrcs_policyparserule", 5L);
    }

    private Object value(String key, int row) {
        return view.getModel().getValue(key, row);
    }

    @Test
    void configureRuleThroughTheForm() {
        // Items are rendered as "value caption" and sorted, so the check does not depend on the
        // combo's own order.
        List<String> varcol = ((ComboEdit) view.getControl("varcol")).getComboItems().stream()
                .map(i -> i.getValue() + " " + i.getCaption().getLocaleValue()).sorted().collect(Collectors.toList());
        assertEquals(List.of("lineamount 行金额", "maxamount 结束金额", "minamount 起始金额", "per 比例"), varcol);

        FilterGrid grid = view.getControl("filtergridap");
        assertEquals("occpic_rebatetarget", grid.getEntityNumber());
        // The grid opens with the stored filter scheme, whose first row tests billstatus.
        assertEquals("billstatus", grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());

        view.click("rebatefieldname");
        assertEquals("botp_selectfield", view.getDialog().getFormId());
        assertEquals("occpic_rebatetarget", treeRoot(view));
        // The reply is the chosen field key; the form fills both rebatefield and its caption from
        // it.
        view.replyText("customer");
        assertEquals("customer", view.getModel().getValue("rebatefield"));
        assertEquals("客户", view.getModel().getValue("rebatefieldname"));

        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(new SimpleFilterRow("calculatestatus", "=", "B"));
        // The grid value is replaced before save so the stored filterscheme must come from the
        // grid, not the loaded record.
        grid.SetValue(condition);
        assertTrue(view.op("save").isSuccess());
        DynamicObject stored = DataStore.loadSingle("msrcs_policyparserule", 5L);
        assertTrue(stored.getString("filterscheme").contains("calculatestatus"), stored.getString("filterscheme"));
        assertEquals("customer", stored.getString("rebatefield"));
    }

    @Test
    void policyColumnByConditionType() {
        view.row("entryentity", 0);
        // Rows 0 and 1 open a tree on the policy entity, row 2 one on ocdbd_conditongroup, and row
        // 3 none at all, per the rows' stored condition types.
        view.click("policycol");
        assertEquals("occpic_rebatetarget", treeRoot(view));
        view.replyText("billno");
        assertEquals("billno", value("policycol", 0));
        assertEquals("编号", value("policycolname", 0));

        view.row("entryentity", 1);
        view.click("policycol");
        assertEquals("occpic_rebatetarget", treeRoot(view));
        // Replying null closes the dialog without a choice.
        view.reply(null);

        view.row("entryentity", 2);
        view.click("policycol");
        assertEquals("ocdbd_conditongroup", treeRoot(view));
        view.replyText("material");
        assertEquals("material", value("policycol", 2));
        // A field inside an entry gets its caption prefixed with the entry's caption and a dot.
        assertEquals("条件明细.物料", value("policycolname", 2));

        view.row("entryentity", 3);
        view.click("policycol");
        assertNull(view.getDialog());
        assertEquals("tip: 请先选择条件类型。", view.getMessages().get(view.getMessages().size() - 1).toString());
    }

    @Test
    void modelAndSourceColumns() {
        view.row("entryentity", 0);
        view.click("modelcol");
        assertEquals("msrcs_rebatemodel", treeRoot(view));
        view.replyText("material");
        assertEquals("material", value("modelcol", 0));
        assertEquals("物料", value("modelcolname", 0));

        // 分录字段记下分录标识，表头字段不记
        view.row("calentity", 0);
        view.click("sourcecol");
        assertEquals("occpic_rebatetarget", treeRoot(view));
        view.replyText("minamount");
        assertEquals("返利阶梯.起始金额", value("sourcecolname", 0));
        assertEquals("formulaentity", value("sourceentrykey", 0));
        view.row("calentity", 1);
        view.click("sourcecol");
        assertEquals("msrcs_rebatefactor", treeRoot(view));
        view.replyText("number");
        assertEquals("编码", value("sourcecolname", 1));
        // Read through getString so that the cleared value is checked as an empty string.
        assertEquals("", view.getModel().getEntryEntity("calentity").get(1).getString("sourceentrykey"));

        // The value list opens on the entity just picked in sourcecol (msrcs_rebatefactor), and
        // the reply is a primary key.
        view.click("sourcecolvalue");
        ListShowParameter list = (ListShowParameter) view.getDialog();
        assertEquals("msrcs_rebatefactor", list.getFormId());
        view.replyText("7");
        assertEquals("7", String.valueOf(value("sourcecolid", 1)));
        assertEquals("因子一", value("sourcecolvalue", 1));
    }

    @Test
    void changingPolicyEntityClearsConditionsAndFilter() {
        // Changing the policy entity empties the condition rows and resets the filter grid to the
        // new entity, while the two calentity rows are kept.
        view.set("policyentity", "ocdbd_conditongroup");
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(2, view.getModel().getEntryEntity("calentity").size());
        FilterGrid grid = view.getControl("filtergridap");
        assertEquals("ocdbd_conditongroup", grid.getEntityNumber());
        assertTrue(grid.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());

        // 新规则第一次选政策实体：过滤表格即指向该实体
        FormView fresh = FormView.open("msrcs_policyparserule");
        fresh.set("policyentity", "occpic_rebatetarget");
        assertEquals("occpic_rebatetarget", ((FilterGrid) fresh.getControl("filtergridap")).getEntityNumber());
    }

    @Test
    void missingSchemeOrPolicyEntityIsReported() {
        // Rule 6 has no calculation scheme, so opening it already reports the missing scheme.
        FormView empty = FormView.open("msrcs_policyparserule", 6L);
        assertTrue(empty.getMessages().toString().contains("请先选择返利计算方案。"), empty.getMessages().toString());
        empty.click("rebatefieldname");
        FormShowParameter dialog = empty.getDialog();
        assertNull(dialog);
        assertTrue(empty.getMessages().toString().contains("先选择政策实体"), empty.getMessages().toString());
        empty.row("entryentity", 0);
        empty.click("modelcol");
        assertNull(empty.getDialog());
        // The message text carries its kind ("error") as a prefix, here from the last message
        // added.
        assertEquals("error: 请先选择返利计算方案。", empty.getMessages().get(empty.getMessages().size() - 1).toString());
    }
}
