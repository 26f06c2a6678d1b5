/*
 * Drives the edit form for a policy parse rule: it opens field pickers for several columns, then
 * writes each picked field key and its readable full name back into the form. Clicks on policycol,
 * modelcol, sourcecol, sourcecolvalue and rebatefieldname open pickers tagged with an action id,
 * and closedCallBack passes the returned data by that id to the matching callBack method. A filter
 * grid is kept bound to the entity chosen in policyentity. Its condition is stored as JSON in
 * filterscheme: it is loaded into the grid after binding and serialized from the grid when save
 * runs. The varcol combo is filled from the variables of the formulas that the selected rebate
 * schema references.
 */
package kd.mpscmm.msrcs.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msrcs.common.util.DynamicObjectUtils;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.formplugin.base.BaseFormPlugin;

/**
 * 政策解析规则编辑页插件。
 */
public class PolicyParseRuleEdit extends BaseFormPlugin implements IBillPlugin {

    /**
     * 过滤选组件标识
     */
    private static final String FILTERGRIDAP = "filtergridap";

    /**
     * 返利字段回调
     */
    private static final String REBATEFIELDNAME_CLOSE = "rebatefieldname_close";

    /**
     * 条件字段回调
     */
    private static final String POLICYCOL_CLOSE = "policycol_close";

    /**
     * 匹配单据字段回调
     */
    private static final String MODELCOL_CLOSE = "modelcol_close";

    /**
     * 条件组明细条件字段
     */
    private static final String POLICYCONDITIONCOL_CLOSE = "policyconditioncol_close";

    /**
     * 来源字段回调
     */
    private static final String SOURCECOL_CLOSE = "sourcecol_close";

    /**
     * 来源字段因子回调
     */
    private static final String SOURCECOLFACTOR_CLOSE = "sourcecolfactor_close";

    /**
     * Only these five controls send click events into click. A new clickable column must be added
     * here as well as in the switch.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 分录点击事件 - 政策、匹配、来源列、来源列因子、返利字段
        this.addClickListeners(new String[]{"policycol", "modelcol", "sourcecol", "sourcecolvalue", "rebatefieldname"});
    }

    /**
     * Points the filter grid at the policy entity before values are bound, without clearing any
     * condition, so afterBindData can restore the saved filter onto the right columns.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        updateRequestFilterCols(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // Only the save operation is intercepted. It copies the grid's current condition into
        // filterscheme so the condition is saved with the bill.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (key) {
            case "save":
                this.beforeSave();
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after updateRequestFilterCols has set the grid's entity. An empty filterscheme
        // leaves the grid as that method left it.
        FilterGrid filterGridCtrl = (FilterGrid)this.getView().getControl(FILTERGRIDAP);
        FilterCondition filterCondition = this.loadFilter("filterscheme");
        if(filterCondition != null) {
            filterGridCtrl.SetValue(filterCondition);
            this.getView().updateView(FILTERGRIDAP);
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // The combo items are rebuilt whenever data is loaded or copied. getCalFormulaMap throws a
        // business exception when no rebate schema is selected.
        this.setEntryComboVarcol();
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        this.setEntryComboVarcol();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            // Changing the policy entity first rebinds the filter grid and clears its condition.
            case "policyentity":
                this.updateRequestFilterCols(true);
                ChangeData[] changeDatas = e.getChangeSet();
                // Only the first change's old value is checked. A first selection, where the old
                // value is null, keeps the entry rows. When an earlier entity is replaced, or no
                // change set exists, entryentity is emptied, because its picked field keys
                // belonged to the old entity.
                if(changeDatas != null){
                    Object oldValue = e.getChangeSet()[0].getOldValue();
                    if(oldValue == null)
                        return;
                }
                DynamicObjectCollection entryEntity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                entryEntity.clear();
                this.getView().updateView("entryentity");
                break;
        }
    }

    /**
     * 设置变量下拉
     */
    private void setEntryComboVarcol() {
        Map<String, String> formulamap = this.getCalFormulaMap();
        if(formulamap == null || formulamap.size() == 0) {
            return;
        }

        // Each formula variable becomes one combo item whose id and value are the variable name
        // and whose caption is its description. For example, the map entry (x, "amount") yields an
        // item with id x, value x and caption "amount".
        List<ComboItem> comboItemlist = new ArrayList<ComboItem>(formulamap.size());
        ComboEdit comboEdit = (ComboEdit)this.getControl("varcol");

        for(Map.Entry<String, String> entry : formulamap.entrySet()) {
            ComboItem item = new ComboItem();
            item.setId(entry.getKey());
            item.setValue(entry.getKey());
            item.setCaption(new LocaleString(entry.getValue()));
            comboItemlist.add(item);
        }
        // Replaces any items set earlier rather than adding to them.
        comboEdit.setComboItems(comboItemlist);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            // 返利字段
            case "rebatefieldname":
                this.showEntityFieldForm("policyentity", REBATEFIELDNAME_CLOSE);
                break;
            case "policycol":
                // Reads the current entryentity row. The callback reads the current row again
                // later, so the picked field lands in the clicked row only while that row stays
                // current.
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                Object conditiontype = this.getModel().getValue("conditiontype", rowIndex);
                if(conditiontype == null) {
                    this.getView().showTipNotification("请先选择条件类型。");
                    break;
                }
                // Condition types A and B pick from the policy entity's fields, and C picks from
                // the condition group entity's fields. A different value opens nothing.
                if(StringUtils.equals(String.valueOf(conditiontype), "A") || StringUtils.equals(String.valueOf(conditiontype), "B")) {
                    this.showEntityFieldForm("policyentity", POLICYCOL_CLOSE);
                } else if(StringUtils.equals(String.valueOf(conditiontype), "C")) {
                    this.showEntityFieldForm("conditiongroupentity", POLICYCONDITIONCOL_CLOSE); // 条件组明细条件字段
                }

                break;
            // 匹配单据字段
            case "modelcol":
                // showModelFieldForm throws a business exception when no rebate schema is chosen,
                // so the user sees a message instead of a picker.
                this.showModelFieldForm("rebateschema", MODELCOL_CLOSE);
                break;
            // 来源标识
            case "sourcecol":
                // The sourcecol and sourcecolvalue pickers both depend on the sourceentity of the
                // current calentity row. Without a sourceentity the click is ignored.
                int rowIndexSourceCol = this.getModel().getEntryCurrentRowIndex("calentity");
                DynamicObject sourceEntity = (DynamicObject)this.getModel().getValue("sourceentity", rowIndexSourceCol);
                if (sourceEntity == null) {
                    return;
                }
                String sourceEntityNumber = sourceEntity.getString("number");
                this.showFormIdFieldForm(sourceEntityNumber, SOURCECOL_CLOSE);
                break;
            case "sourcecolvalue":
                int rowIndexSourceColValue = this.getModel().getEntryCurrentRowIndex("calentity");
                DynamicObject sourceEntityValue = (DynamicObject)this.getModel().getValue("sourceentity", rowIndexSourceColValue);
                if(sourceEntityValue == null) {
                    return;
                }
                String sourceEntityNumberValue = sourceEntityValue.getString("number");
                // Opens a list of the source entity's records rather than a field tree. The
                // selection comes back as selected rows under SOURCECOLFACTOR_CLOSE.
                ListShowParameter param = ShowFormHelper.createShowListForm(sourceEntityNumberValue, false, 2, true);
                param.setCloseCallBack(new CloseCallBack(this, SOURCECOLFACTOR_CLOSE));
                this.getView().showForm(param);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // With null return data no handler runs, so the form keeps its values.
        if(e.getReturnData() == null)
            return;
        String callBack = e.getActionId();
        switch (callBack) {
            // 返利字段
            case REBATEFIELDNAME_CLOSE:
                String rebatefieldname_returnData = (String) e.getReturnData();
                this.callBackRebateFieldName(rebatefieldname_returnData);
                break;
            case POLICYCOL_CLOSE:
                String policy_returnData = (String)e.getReturnData();
                this.callBackBillCol(policy_returnData);
                break;
            case MODELCOL_CLOSE:
                String modelcol_returnData = (String)e.getReturnData();
                this.callBackMatchBillCol(modelcol_returnData);
                break;
            case POLICYCONDITIONCOL_CLOSE:
                String conditiongroup_returnData = (String)e.getReturnData();
                this.callBackConditionGroupCol(conditiongroup_returnData);
                break;
            case SOURCECOL_CLOSE:
                String sourcecol_returnData = (String)e.getReturnData();
                this.callBackSourceCol(sourcecol_returnData);
                break;
            case SOURCECOLFACTOR_CLOSE:
                Object sourcecolfactor_returnData = e.getReturnData();
                this.callBackSourceColFactor(sourcecolfactor_returnData);
                break;
        }
    }

    /**
     * 返利字段回调
     * @param fieldKey 选中的字段
     */
    private void callBackRebateFieldName(String fieldKey) {
        MainEntityType formEntityType = this.getMainEntityType("policyentity");
        IDataModel model = this.getModel();
        // Writes header fields, not entry rows: rebatefield keeps the raw key and rebatefieldname
        // keeps the readable name built from the policy entity's metadata.
        model.setValue("rebatefield", fieldKey);
        model.setValue("rebatefieldname", EntityUtil.getColFullName(formEntityType, fieldKey));
    }

    /**
     * 条件字段回调
     * @param policy_returnData 选中的字段
     */
    private void callBackBillCol(String policy_returnData) {
        MainEntityType formEntityType = this.getMainEntityType("policyentity");
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        // The key and its display name go to the same row. The name is built from the policy
        // entity, so it must be the entity the picker's tree came from.
        model.setValue("policycol", policy_returnData, rowIndex);
        model.setValue("policycolname", EntityUtil.getColFullName(formEntityType, policy_returnData), rowIndex);
    }

    /**
     * 匹配单据字段回调
     * @param modelcol_returnData 选中的字段
     */
    private void callBackMatchBillCol(String modelcol_returnData) {
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        // Names are resolved against the rebate model entity behind the selected schema, which is
        // the same type showModelFieldForm built the tree from.
        MainEntityType entityType = this.getModelEntityType("rebateschema");
        model.setValue("modelcol", modelcol_returnData, rowIndex);
        model.setValue("modelcolname", EntityUtil.getColFullName(entityType, modelcol_returnData), rowIndex);
    }

    /**
     * 条件组明细条件字段回调
     * @param conditiongroup_returnData 选中的字段
     */
    private void callBackConditionGroupCol(String conditiongroup_returnData) {
        MainEntityType formEntityType = this.getMainEntityType("conditiongroupentity");
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        // Shares the policycol and policycolname columns with callBackBillCol. Only the entity
        // used to build the display name differs.
        model.setValue("policycol", conditiongroup_returnData, rowIndex);
        model.setValue("policycolname", EntityUtil.getColFullName(formEntityType, conditiongroup_returnData), rowIndex);
    }

    /**
     * 来源字段回调
     * @param sourcecol_returnData 选中的字段
     */
    private void callBackSourceCol(String sourcecol_returnData) {
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("calentity");
        DynamicObject sourceEntity = (DynamicObject)this.getModel().getValue("sourceentity", rowIndex);
        if (sourceEntity == null) {
            return;
        }
        String sourceEntityNumber = sourceEntity.getString("number");
        // Resolves the entity again from the row instead of reusing the one the picker was built
        // from. The row's sourceentity must therefore be unchanged since the click.
        MainEntityType entityType = EntityUtil.getMainEntityType(sourceEntityNumber);
        model.setValue("sourcecol", sourcecol_returnData, rowIndex);
        model.setValue("sourcecolname", EntityUtil.getColFullName(entityType, sourcecol_returnData), rowIndex);

        // 字段位于分录时记录分录标识
        IDataEntityType fieldType = entityType.findProperty(sourcecol_returnData).getParent();
        // For a field inside an entry, its parent is an EntryType and that entry's name goes to
        // sourceentrykey. A header field leaves sourceentrykey as it was.
        if (fieldType instanceof EntryType) {
            model.setValue("sourceentrykey", fieldType.getName(), rowIndex);
        }
    }

    /**
     * 来源字段因子回调
     * @param sourcecolfactor_returnData 列表选中的行
     */
    private void callBackSourceColFactor(Object sourcecolfactor_returnData) {
        if(sourcecolfactor_returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection listSelectedRow = (ListSelectedRowCollection)sourcecolfactor_returnData;
            // Only the first selected row is used: its primary key goes to sourcecolid and its
            // display name to sourcecolvalue. Any other return type is ignored.
            ListSelectedRow selectedRow = listSelectedRow.get(0);
            int rowIndex = this.getModel().getEntryCurrentRowIndex("calentity");
            this.getModel().setValue("sourcecolid", selectedRow.getPrimaryKeyValue(), rowIndex);
            this.getModel().setValue("sourcecolvalue", selectedRow.getName(), rowIndex);
        }
    }

    /**
     * 实体字段分层选择器
     * @param fieldName 实体标识
     * @param actionId  回调标识
     */
    private void showEntityFieldForm(String fieldName, String actionId) {
        // Builds the field tree of the entity that the given field of this bill refers to, then
        // opens the picker, which reports back under actionId.
        MainEntityType entityType = getMainEntityType(fieldName);

        // 本表字段树
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setOnlyPhysicsField(false);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(entityType, option);

        showSelectFieldForm(srcBillNode, actionId);
    }

    /**
     * 来源标识实体字段分层选择器
     * @param sourceEntityNumber 实体标识
     * @param actionId  回调标识
     */
    private void showFormIdFieldForm(String sourceEntityNumber, String actionId) {
        // Works like showEntityFieldForm, but the entity comes from a form number rather than from
        // a field of this bill.
        MainEntityType sourceType = EntityUtil.getMainEntityType(sourceEntityNumber);

        // 本表字段树
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setOnlyPhysicsField(false);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(sourceType, option);

        showSelectFieldForm(srcBillNode, actionId);
    }

    /**
     * 返利计算模型实体字段分层选择器
     * @param modelEntityKey 返利计算方案字段标识
     * @param actionId 回调标识
     */
    private void showModelFieldForm(String modelEntityKey, String actionId) {
        MainEntityType matchType = this.getModelEntityType(modelEntityKey);
        // A missing schema stops the click with a message. A schema without a rebate model instead
        // throws from getModelEntityType.
        if(matchType == null)
            throw new KDBizException("请先选择返利计算方案。");
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setOnlyPhysicsField(false);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(matchType, option);

        showSelectFieldForm(srcBillNode, actionId);
    }

    /**
     * 根据字段获取对应的实体类型
     * @param fieldName 实体标识
     */
    private MainEntityType getMainEntityType(String fieldName) {
        // Resolves the form id behind fieldName through EntityUtil, then loads that entity's
        // metadata.
        String formId = EntityUtil.getFormIdByField(this.getModel(), fieldName);    // 本表标识
        MainEntityType entityType = EntityUtil.getMainEntityType(formId);   // 本表实体
        return entityType;
    }

    /**
     * 获取返利计算方案所用返利计算模型的实体类型
     * @param modelEntityKey 返利计算方案字段标识
     */
    private MainEntityType getModelEntityType(String modelEntityKey) {
        DynamicObject modelEntity = (DynamicObject)this.getModel().getValue(modelEntityKey);
        // Null tells callers that no schema is chosen, and each caller decides what to do. A
        // chosen schema without a rebatemodel throws, because there is no entity to build fields
        // from.
        if(modelEntity == null)
            return null;
        DynamicObject rebateModel = modelEntity.getDynamicObject("rebatemodel");
        if(rebateModel == null)
            throw new KDBizException("返利计算模型:属性表元数据不能为空。");
        // The rebate model's number is the entity key used for the metadata lookup.
        return MetadataServiceHelper.getDataEntityType(rebateModel.getString("number"));
    }

    /**
     * 实体字段分层选择器
     * @param srcBillNode 字段树
     * @param actionId 回调标识
     */
    private void showSelectFieldForm(TreeNode srcBillNode, String actionId) {
        FormShowParameter showParameter = new FormShowParameter();
        // The tree is serialized to JSON and passed to botp_selectfield under the treenodes
        // parameter. The form opens modally, and its close event carries actionId back to
        // closedCallBack.
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
        OperationResult operationResult = new OperationResult();
        operationResult.isShowMessage();
    }

    /**
     * 获得公式变量
     * @return 变量名与描述
     */
    private Map<String, String> getCalFormulaMap() {
        // 返利计算方案
        DynamicObject rebateSchema = (DynamicObject)this.getModel().getValue("rebateschema");
        if(rebateSchema == null) {
            throw new KDBizException("请先选择返利计算方案。");
        }

        // Gathers formula ids from both the judge standard rows and the calculation formula rows
        // into one list for a single query.
        List<Long> calFormulaAllIds = new ArrayList<>();// 规则方案集合
        // 条件计算公式部分
        DynamicObjectCollection judgeStandardEntity = rebateSchema.getDynamicObjectCollection("judgestandardentity");
        if(!CollectionUtils.isEmpty(judgeStandardEntity)) {
            List<Long> judgeFormulaIds = judgeStandardEntity.stream()
                    .map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r,"judgestandard"))
                    .collect(Collectors.toList());
            calFormulaAllIds.addAll(judgeFormulaIds);
        }
        // 返利计算公式部分
        DynamicObjectCollection calFormulaEntity = rebateSchema.getDynamicObjectCollection("calformulaentity");
        if(!CollectionUtils.isEmpty(calFormulaEntity)) {
            List<Long> calFormulaIds = calFormulaEntity.stream()
                    .map(r -> DynamicObjectUtils.getDynamicObjectLPkValue(r, "calformula"))
                    .collect(Collectors.toList());
            calFormulaAllIds.addAll(calFormulaIds);
        }

        Map<String, String> formulamap = new HashMap<String, String>(calFormulaAllIds.size());
        QFilter filter = new QFilter("id", "in", calFormulaAllIds);
        String selectFields = "entryentity.varname,entryentity.description"; // 变量及描述
        // Each result row holds one variable of one formula, because the entry fields are
        // flattened. A formula with three variables therefore yields three rows.
        DynamicObjectCollection formulas = QueryServiceHelper.query("msrcs_rebateformula", selectFields, filter.toArray());
        if(!CollectionUtils.isEmpty(formulas)) {
            for(DynamicObject formula : formulas) {
                String formulakey = formula.getString("entryentity.varname");
                // Rows with an empty variable name are skipped. A variable name that appears again
                // overwrites the earlier description.
                if(StringUtils.isNotEmpty(formulakey)) {
                    formulamap.put(formulakey, formula.getString("entryentity.description"));
                }
            }
        }
        return formulamap;
    }

    /**
     * 保存之前进行处理
     */
    private void beforeSave() {
        IDataModel model = this.getModel();
        // The grid's condition is serialized even when it is empty. A null string is stored only
        // when the grid control cannot be found.
        String requestFilter = this.getRequestFilterStr();
        model.setValue("filterscheme", requestFilter);
    }

    /**
     * 获取过滤方案
     * @return 过滤条件的 JSON
     */
    private String getRequestFilterStr() {
        FilterGrid grid = (FilterGrid)this.getControl(FILTERGRIDAP);
        if(grid == null){
            return null;
        }
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        return SerializationUtils.toJsonString(condition);
    }

    /**
     * 加载过滤方案
     * @param ctrlName 保存过滤方案的字段
     */
    private FilterCondition loadFilter(String ctrlName)
    {
        String filter = this.getStringValue(ctrlName);
        if(StringUtils.isEmpty(filter)){
            return null;
        }
        // Reverses getRequestFilterStr: the JSON saved in the field becomes a FilterCondition
        // again.
        return SerializationUtils.fromJsonString(filter, FilterCondition.class);
    }

    /**
     * 初始化Filtergrid对应的实体属性
     * @param changed 是否清空已有条件
     */
    private void updateRequestFilterCols(boolean changed) {
        IDataModel model = this.getModel();
        DynamicObject entity = model.getDataEntity().getDynamicObject("policyentity");

        // Without a policy entity there is no metadata to bind, so the grid is reset to an empty
        // condition, no columns and an empty entity number.
        MainEntityType entityType = entity == null ? null : getMainEntityType("policyentity");
        FilterGrid filterGrid = (FilterGrid)this.getView().getControl(FILTERGRIDAP);
        if(entityType == null) {
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setFilterColumns(new ArrayList<>(0));
            filterGrid.setEntityNumber("");
        } else {
            // The existing condition is cleared only when changed is true, as from
            // propertyChanged. A saved condition can then survive the bind step for afterBindData
            // to restore.
            if(changed) {
                filterGrid.SetValue(new FilterCondition());
            }
            filterGrid.setEntityNumber(entityType.getName());
        }
        // Pushes the grid changes to the view so the client shows the new entity's columns and
        // condition.
        this.getView().updateView(FILTERGRIDAP);
    }
}
