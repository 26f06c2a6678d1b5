/*
 * Lets the user pick a rebate field on the rebate type card from the property tree of the model
 * behind the chosen rebate calculation scheme. Clicking the rebatefieldname control resolves that
 * model's entity metadata, builds a property tree from it, serializes the tree to JSON and opens
 * the botp_selectfield form as a modal. When the modal closes with data under the matching action
 * id, the returned field key goes into rebatefield and its full column name into rebatefieldname.
 * The metadata is looked up again on return, so the scheme must still be set when the modal
 * closes.
 */
package kd.mpscmm.msrcs.formplugin;

import java.util.EventObject;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.formplugin.base.BaseFormPlugin;

/**
 * 返利类型卡片插件
 * 
 */
public class RebateClassEdit extends BaseFormPlugin implements IBillPlugin {

    /**
     * Action id handed to the modal's close callback and matched again in closedCallBack; both
     * uses must stay equal or the selection is dropped.
     */
    private static final String REBATEFIELDNAME_CLOSE = "rebatefieldname_close";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click never fires for the rebate field control.
        this.addClickListeners(new String[] { "rebatefieldname" });
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            case "rebatefieldname":// 返利字段
                showModelFieldForm("rebateschema", REBATEFIELDNAME_CLOSE);
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Null return data means the modal closed without a selection, so the card is left
        // unchanged.
        if (e.getReturnData() == null) {
            return;
        }
        final String callBack = e.getActionId();
        switch (callBack) {
            case REBATEFIELDNAME_CLOSE: // 返利字段
                String field = (String) e.getReturnData();
                this.callBackRebateFieldName(field);
                break;

            default:
                break;
        }
    }

    private void showModelFieldForm(String modelEntityKey, String actionId) {
        MainEntityType matchType = this.getModelEntityType(modelEntityKey);
        PropTreeBuildOption option = new PropTreeBuildOption();
        // Passing false lets the tree include non-physical fields as well as stored ones.
        option.setOnlyPhysicsField(false);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(matchType, option);
        showSelectFieldForm(srcBillNode, actionId);
    }

    /**
     * Throws KDBizException when no scheme is selected, or when the selected scheme has no
     * rebatemodel. Otherwise the model's number is used as the entity key for the metadata lookup.
     */
    private MainEntityType getModelEntityType(String modelEntityKey) {
        DynamicObject modelEntity = (DynamicObject) this.getModel().getValue(modelEntityKey);
        if (modelEntity != null) {
            DynamicObject rebateModel = modelEntity.getDynamicObject("rebatemodel");
            if (rebateModel != null) {
                return MetadataServiceHelper.getDataEntityType(rebateModel.getString("number"));
            } else {
                throw new KDBizException("返利计算模型:属性表元数据不能为空。");
            }
        } else {
            throw new KDBizException("请先选择返利计算方案。");
        }
    }

    private void callBackRebateFieldName(String field) {
        IDataModel model = this.getModel();
        // The entity type is not kept between opening and closing the modal, so it is resolved
        // again here.
        MainEntityType entityType = this.getModelEntityType("rebateschema");
        model.setValue("rebatefield", field);
        // The display name is derived from the entity type and the field key.
        model.setValue("rebatefieldname", EntityUtil.getColFullName(entityType, field));
    }

    private void showSelectFieldForm(TreeNode srcBillNode, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        // The selection form reads the tree from the custom parameter treenodes.
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        this.getView().showForm(showParameter);

        OperationResult operationResult = new OperationResult();
        operationResult.isShowMessage();
    }

}
