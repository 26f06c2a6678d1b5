/*
 * Tests the rebate class card, whose rebate field is picked from the field tree of the model
 * belonging to the chosen calculation scheme. The happy path sets a scheme, opens the picker,
 * cancels once, picks "customer" and saves, then reloads the record to check the stored values.
 * The second test shows that a missing scheme or a scheme without a model reports one error, opens
 * no dialog and changes no value.
 */
package kd.mpscmm.msrcs.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.FormView.Message;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.TestData;

/**
 * 返利类别卡片：从方案的返利模型字段树选择返利字段。
 */
class RebateClassEditTest {

    @BeforeEach
    void setUp() {
        TestData.load("/rebate-forms-data.json");
    }

    @Test
    void rebateFieldIsChosenFromTheSchemeModelFieldTree() {
        FormView view = FormView.open("msrcs_rebateclass");
        view.set("number", "RC-NEW");
        // Scheme 1 in the data set points at the msrcs_rebatemodel model, which becomes the tree
        // root.
        view.set("rebateschema", 1L);

        view.click("rebatefieldname");
        FormShowParameter dialog = view.getDialog();
        assertEquals("botp_selectfield", dialog.getFormId());
        TreeNode tree = FormView.fieldTree(dialog);
        assertEquals("msrcs_rebatemodel", tree.getId());
        assertNotNull(tree.getTreeNode("customer"));

        view.reply(null); // 关闭不选：不变
        // The unset field reads as an empty string, not null.
        assertEquals("", view.getModel().getValue("rebatefield"));

        view.click("rebatefieldname");
        view.replyText("customer");
        assertEquals("customer", view.getModel().getValue("rebatefield"));
        assertEquals("客户", view.getModel().getValue("rebatefieldname"));
        assertNull(view.getDialog());

        assertTrue(view.op("save").isSuccess());
        // Reloading by the form's own key checks what save wrote rather than what the form still
        // holds.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(),
                "msrcs_rebateclass");
        assertEquals("RC-NEW", saved.getString("number"));
        assertEquals("customer", saved.getString("rebatefield"));
        assertEquals("客户", saved.getString("rebatefieldname"));
    }

    @Test
    void withoutSchemeOrModelTheMessageIsShownAndNothingChanges() {
        FormView noScheme = FormView.open("msrcs_rebateclass");
        noScheme.click("rebatefieldname");
        // Equality with a one-element list means exactly one message was raised.
        assertEquals(List.of(new Message("error", "请先选择返利计算方案。")), noScheme.getMessages());
        assertNull(noScheme.getDialog());
        assertTrue(noScheme.getChanges().isEmpty());

        // Record 2 has a scheme but no model, which yields a different error than having no
        // scheme.
        FormView noModel = FormView.open("msrcs_rebateclass", 2L);
        noModel.click("rebatefieldname");
        assertEquals(List.of(new Message("error", "返利计算模型:属性表元数据不能为空。")), noModel.getMessages());
        assertNull(noModel.getDialog());
        assertTrue(noModel.getChanges().isEmpty());
    }
}
