/*
 * Tests the rebate factor edit form: the statistic-dimension options come from the chosen source
 * model, the dimension combo follows the picked dimensions, and the formula editor is opened on
 * the source model. Each dimension row's value picker depends on that field's type: a base-data
 * list for reference fields and a formula dialog otherwise. Formula dialogs are answered with a
 * JSON object whose expression part is stored raw in the formula field and whose exprDesc becomes
 * the visible description.
 */
package kd.mpscmm.msrcs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.mpscmm.msrcs.TestData;

/**
 * 返利因子编辑页：统计维度下拉、维度分录、公式与维度取值。
 */
class RebateFactorEditTest {

    /**
     * Dialog reply used throughout: the whole string lands in the formula field and "金额 * 2" in
     * its description.
     */
    private static final String FORMULA = "{\"expression\":\"amount * 2\",\"exprDesc\":\"金额 * 2\"}";

    @BeforeEach
    void setUp() {
        TestData.load("/config-forms-data.json");
    }

    private static List<String> items(FormView view, String key) {
        List<ComboItem> items = ((ComboEdit) view.getControl(key)).getComboItems();
        return items.stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    @Test
    void configureFactorThroughTheForm() {
        FormView view = FormView.open("msrcs_rebatefactor");
        view.set("sourcemodel", "msrcs_rebatemodel");
        List<String> dims = items(view, "statisticdimension");
        // The model's qty and amount fields are not offered as dimensions, while customer,
        // material, unit, price and remark are.
        assertTrue(dims.containsAll(List.of("customer", "material", "unit", "price", "remark")), dims.toString());
        assertFalse(dims.contains("qty") || dims.contains("amount"), dims.toString());

        // The value is comma-delimited with leading and trailing commas; the dimension combo lists
        // material before remark, not in the order given here.
        view.set("statisticdimension", ",remark,material,");
        assertEquals(List.of("material", "remark"), items(view, "dimension"));

        // 公式编辑器带上源模型、字段树与函数列表
        view.click("formuladesc");
        FormShowParameter dialog = view.getDialog();
        assertEquals("botp_formula", dialog.getFormId());
        assertEquals("msrcs_rebatemodel", dialog.getCustomParams().get("entitynumber"));
        assertEquals("msrcs_rebatemodel", FormView.fieldTree(dialog).getId());
        String funcs = (String) dialog.getCustomParams().get("functiontypes");
        // The function list is passed as one string that must name both ROUND and currentdate.
        assertTrue(funcs != null && funcs.contains("ROUND") && funcs.contains("currentdate"), funcs);
        view.reply(FORMULA);
        assertEquals(FORMULA, view.getModel().getValue("formula"));
        assertEquals("金额 * 2", view.getModel().getValue("formuladesc"));

        // 换了源模型，字段树随之换
        view.set("sourcemodel", "ocdbd_conditongroup");
        view.click("formuladesc");
        assertEquals("ocdbd_conditongroup", FormView.fieldTree(view.getDialog()).getId());
    }

    @Test
    void choosingDimensionsClearsTheEntry() {
        // Factor 7 is stored with dimensions material and remark and three entry rows.
        FormView view = FormView.open("msrcs_rebatefactor", 7L);
        assertEquals(List.of("material", "remark"), items(view, "dimension"));
        assertEquals(3, view.getModel().getEntryEntity("entryentity").size());
        // Changing the chosen dimensions removes every existing entry row.
        view.set("statisticdimension", ",customer,");
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(List.of("customer"), items(view, "dimension"));
    }

    @Test
    void dimensionValueByFieldType() {
        FormView view = FormView.open("msrcs_rebatefactor", 7L);
        view.row("entryentity", 0);
        view.click("dimformuladesc");
        ListShowParameter list = (ListShowParameter) view.getDialog();
        assertEquals("bd_material", list.getFormId());
        // Several keys may be returned at once; they are stored as the comma-joined text.
        view.replyText("100,101");
        assertEquals("100,101", view.getModel().getValue("dimformuladesc", 0));

        view.row("entryentity", 1);
        view.click("dimformuladesc");
        assertEquals("bd_unit", view.getDialog().getFormId());
        // Replying null cancels the unit list without changing row 1.
        view.reply(null);

        view.row("entryentity", 2);
        view.click("dimformuladesc");
        assertEquals("botp_formula", view.getDialog().getFormId());
        // The action id tells the close callback which field the formula belongs to.
        assertEquals("dimformuladescformula", view.getDialog().getCloseCallBack().getActionId());
        view.reply(FORMULA);
        // The formula dialog's reply goes to dimformula, not to dimformuladesc where the click
        // happened.
        assertEquals(FORMULA, view.getModel().getValue("dimformula", 2));
        assertEquals("金额 * 2", view.getModel().getValue("dimformuladesc", 2));
    }

    @Test
    void formulaNeedsSourceModel() {
        // Without a source model no formula dialog opens and a prompt asks for one.
        FormView view = FormView.open("msrcs_rebatefactor");
        view.click("formuladesc");
        assertNull(view.getDialog());
        assertTrue(view.getMessages().toString().contains("先选择“源单模型”。"), view.getMessages().toString());
    }
}
