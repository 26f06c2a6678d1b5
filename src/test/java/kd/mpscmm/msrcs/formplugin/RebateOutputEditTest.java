/*
 * Tests the model output edit form, which maps each field of an output entity to a source value.
 * Choosing the output entity rebuilds one botpentry row per output field and points the filter
 * grid at it; each row's value type then decides what clicking fieldformuladesc opens: a formula
 * editor, a value-by-condition editor or a constant picker by field type. Changing a scheme,
 * source field type or value type clears the fields that depended on it. Most tests edit stored
 * output 20 after reloading the data set.
 */
package kd.mpscmm.msrcs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.mpscmm.msrcs.TestData;

/**
 * 模型输出编辑页：字段映射分录、来源字段、取值公式、条件取值、常量与过滤方案。
 */
class RebateOutputEditTest {

    private FormView view;

    @BeforeEach
    void setUp() {
        TestData.load("/config-forms-data.json");
        view = FormView.open("msrcs_rebateoutput", 20L);
    }

    private Object value(String key, int row) {
        return view.getModel().getValue(key, row);
    }

    private String lastMessage() {
        // Returns the newest message, which carries its kind as a prefix such as "message: ".
        return view.getMessages().get(view.getMessages().size() - 1).toString();
    }

    @Test
    void configureOutputThroughTheForm() {
        FormView form = FormView.open("msrcs_rebateoutput");
        // Rows follow the output entity's fields: header fields first, then the entry's seq and
        // fields.
        form.set("output", "occpic_rebateprebudget");
        List<String> tids = form.getModel().getEntryEntity("botpentry").stream().map(r -> r.getString("tid"))
                .collect(Collectors.toList());
        assertEquals(List.of("billstatus", "org", "srctargetno", "customer", "currency", "remark", "seq", "material",
                "amount", "rebaterate", "rebateamount"), tids);
        // Row 7 is the entry field material, whose caption is prefixed with the entry's caption.
        assertEquals("返利明细.物料", form.getModel().getValue("tname", 7));
        FilterGrid grid = form.getControl("filtergridap");
        assertEquals("occpic_rebateprebudget", grid.getEntityNumber());

        form.set("rebateschema", 10L);
        // Choosing scheme 10 fills rebatemodel with a record whose key is the model's entity
        // number.
        assertEquals("msrcs_rebatemodel", ((DynamicObject) form.getModel().getValue("rebatemodel")).getPkValue());

        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(new SimpleFilterRow("billstatus", "=", "C"));
        grid.SetValue(condition);
        form.set("number", "O2");
        assertTrue(form.op("save").isSuccess(), form.getMessages().toString());
        // Other outputs exist in the store, so the saved one is found by its number.
        DynamicObject stored = DataStore.load("msrcs_rebateoutput").stream().filter(o -> "O2".equals(o.getString("number")))
                .findFirst().get();
        assertTrue(stored.getString("filterscheme").contains("billstatus"), stored.getString("filterscheme"));
        assertEquals(11, stored.getDynamicObjectCollection("botpentry").size());

        // 换输出实体：分录按新实体重建，过滤条件清空
        form.set("output", "ocdbd_conditongroup");
        assertEquals("number", form.getModel().getValue("tid", 0));
        assertTrue(grid.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());
        assertEquals("ocdbd_conditongroup", grid.getEntityNumber());
    }

    @Test
    void changingTypesClearsDependentFields() {
        // Clearing and resetting the scheme empties the source field of row 0.
        view.set("rebateschema", null);
        view.set("rebateschema", 10L);
        assertEquals("", view.getModel().getEntryEntity("botpentry").get(0).getString("sid"));

        view.set("sid", "customer", 0);
        view.set("fieldformula", "x", 0);
        // A new source field type clears sid but leaves fieldformula as it was.
        view.set("sourcefieldtype", "B", 0);
        assertNull(value("sid", 0));
        assertEquals("x", value("fieldformula", 0));
        view.set("sid", "billno", 0);
        // A new value type clears the source field type, sid and fieldformula together.
        view.set("valuetype", "1", 0);
        assertNull(value("sourcefieldtype", 0));
        assertNull(value("sid", 0));
        assertNull(value("fieldformula", 0));
    }

    @Test
    void sourceFieldTreeBySourceFieldType() {
        // Each case gives the source field type, the tree root it must open, the field picked and
        // the caption expected.
        String[][] cases = { { "A", "msrcs_rebatemodel", "customer", "客户" }, { "B", "occpic_rebatetarget", "billno", "编号" },
                { "C", "occpic_rebateprebudget", "material", "返利明细.物料" }, { "D", "ocdbd_conditongroup", "name", "名称" } };
        view.row("botpentry", 1);
        // Value type "0" is set first; the source field types are then tried on the same row one
        // after another.
        view.set("valuetype", "0", 1);
        for (String[] c : cases) {
            view.set("sourcefieldtype", c[0], 1);
            view.click("sid");
            assertEquals(c[1], PolicyParseRuleEditTest.treeRoot(view), c[0]);
            view.replyText(c[2]);
            assertEquals(c[2], value("sid", 1));
            assertEquals(c[3], value("sname", 1));
        }
        view.set("sourcefieldtype", "B", 1);
        view.click("sid");
        // A dotted path into a referenced record is accepted, and its caption joins the captions
        // of each step with a dot.
        view.replyText("nrebateclass.name");
        assertEquals("nrebateclass.name", value("sid", 1));
        assertEquals("返利费用类型.名称", value("sname", 1));
    }

    @Test
    void fieldFormulaByValueType() {
        view.row("botpentry", 3);
        view.click("fieldformuladesc");
        // With no value type set, no dialog opens and the user is asked to pick one.
        assertEquals("message: 请选择取值方式。", lastMessage());

        view.set("valuetype", "1", 3);
        view.click("fieldformuladesc");
        assertEquals("botp_formula", view.getDialog().getFormId());
        // The formula editor works on the output entity, so expressions name its fields.
        assertEquals("occpic_rebateprebudget", view.getDialog().getCustomParams().get("entitynumber"));
        view.reply("{\"expression\":\"srctargetno\",\"exprDesc\":\"政策目标编号\"}");
        assertEquals("政策目标编号", value("fieldformuladesc", 3));
        assertTrue(((String) value("fieldformula", 3)).contains("\"srctargetno\""));
    }

    @Test
    void valueByCondition() {
        view.row("botpentry", 2);
        // Value type "2" opens the condition editor; row 2's target field refers to bd_currency,
        // passed as baseentityid.
        view.set("valuetype", "2", 2);
        view.click("fieldformuladesc");
        assertEquals("botp_valbycondition", view.getDialog().getFormId());
        assertEquals("bd_currency", view.getDialog().getCustomParams().get("baseentityid"));
        String json = "{\"description\":\"已审核取人民币\",\"items\":[{\"condition\":{\"filterCondition\":{\"filterRow\":"
                + "[{\"fieldName\":\"billstatus\",\"compareType\":\"=\",\"value\":[\"C\"]}]}},"
                + "\"formula\":{\"expression\":\"300\"},\"ifconstant\":true}]}";
        view.reply(json);
        // The raw reply is kept as given in fieldformula, and its description fills
        // fieldformuladesc.
        assertEquals(json, value("fieldformula", 2));
        assertEquals("已审核取人民币", value("fieldformuladesc", 2));
        // conditionformula holds a derived array with one object per item: the formula's
        // expression, a readable filter string, a query filter and the constant flag.
        JSONObject item = JSON.parseArray((String) value("conditionformula", 2)).getJSONObject(0);
        assertEquals("300", item.getString("formula"));
        assertEquals("(billstatus = \"C\")", item.getString("filterstr"));
        assertTrue(item.getString("qfilter").contains("billstatus"), item.toJSONString());
        assertEquals(Boolean.TRUE, item.get("ifconstant"));

        // 高级条件（表达式）不支持：提示，值不变
        view.click("fieldformuladesc");
        view.reply("{\"items\":[{\"condition\":{\"expression\":\"billstatus = 'C'\"},\"formula\":{\"expression\":\"1\"}}]}");
        assertEquals("message: 按条件取值暂时不支持高级条件设置，请重新配置。", lastMessage());
        // The rejected reply leaves the earlier value in place.
        assertEquals(json, value("fieldformula", 2));
    }

    @Test
    void constantByTargetFieldType() {
        view.row("botpentry", 2);
        // Value type "3" picks a constant whose dialog depends on the target field's type; for row
        // 2 it is a bd_currency list holding only record 300.
        view.set("valuetype", "3", 2);
        view.click("fieldformuladesc");
        ListShowParameter list = (ListShowParameter) view.getDialog();
        assertEquals("bd_currency", list.getFormId());
        assertEquals(List.of(300L), FormView.listRows(list).stream().map(r -> r.getPrimaryKeyValue())
                .collect(Collectors.toList()));
        view.replyText("300");
        // The chosen key is stored as the constant and the record's name as its description.
        assertEquals("300", String.valueOf(value("fieldformula", 2)));
        assertEquals("人民币", value("fieldformuladesc", 2));

        view.row("botpentry", 1);
        view.set("valuetype", "3", 1);
        view.click("fieldformuladesc");
        // Row 1's target is a combo field, so its options are offered in an item selector.
        assertEquals("ide_comboitemsselect", view.getDialog().getFormId());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) view.getDialog().getCustomParams().get("comboProp");
        // Options are passed as maps with Value and Name keys; the third is C.
        assertEquals(Map.of("Value", "C", "Name", "已审核"), items.get(2));
        view.reply("{\"expression\":\"C\",\"exprDesc\":\"已审核\"}");
        assertEquals("C", value("fieldformula", 1));
        assertEquals("已审核", value("fieldformuladesc", 1));

        view.row("botpentry", 3);
        view.set("valuetype", "3", 3);
        view.click("fieldformuladesc");
        assertNull(view.getDialog());
        // Row 3's field type has no constant picker, so no dialog opens and a message says so.
        assertEquals("message: 暂不支持此类型字段常量设置。", lastMessage());
    }
}
