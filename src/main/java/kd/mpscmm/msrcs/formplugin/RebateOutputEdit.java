/*
 * Configures how a rebate output's fields are filled: the chosen output entity's defined fields
 * each get a row in botpentry (tid/tname), and per row the user picks a value type and a source
 * field or formula. Clicks on sid and fieldformuladesc open field, formula, condition, list or
 * combo dialogs, and closedCallBack routes each result by its action id into the current botpentry
 * row. A filter grid bound to the output entity is saved as JSON in filterscheme before save and
 * restored after binding. Changing output rebuilds the entry and clears the filter, while changing
 * policytarget or rebateschema clears sources that point at them.
 */
package kd.mpscmm.msrcs.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.common.pojo.ConditionReceiveValue;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.formplugin.base.BaseFormPlugin;

/**
 * 产出配置表单插件
 */
public class RebateOutputEdit extends BaseFormPlugin {
    /**
     * Key of the filter grid control, shared by afterBindData, updateRequestFilterCols and
     * getRequestFilterStr.
     */
    private static final String FILTERGRIDAP = "filtergridap";
    /**
     * Ten field names skipped by reSetTargetProperties, but only when the output is
     * occpic_rebateprebudget.
     */
    private static List<String> IGNOREKEYS = Arrays.stream("billno,creator,modifier,auditor,auditdate,modifytime,createtime,changer,version,name".split(",")).collect(Collectors.toList());

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Without these listeners click() would never receive the sid and fieldformuladesc events.
        this.addClickListeners("sid","fieldformuladesc");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.afterBindData(e);

        // Passing false points the grid at the current output entity but keeps its condition, so
        // afterBindData can still load the saved filter into it.
        this.updateRequestFilterCols(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FilterGrid filterGridCtrl = this.getView().getControl(FILTERGRIDAP);
        // filterscheme holds the JSON written by beforeSave; when it is empty the grid stays as
        // updateRequestFilterCols left it.
        FilterCondition filterCondition = this.loadFilter("filterscheme");
        if (filterCondition != null) {
            filterGridCtrl.SetValue(filterCondition);
            this.getView().updateView(FILTERGRIDAP);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        switch (e.getProperty().getName()){
            //取值方式
            case "valuetype":
                // A new value type makes every earlier setting of this row meaningless, since
                // formula, condition and constant store different things in fieldformula.
                int row = e.getChangeSet()[0].getRowIndex();
                this.setValue("sourcefieldtype",null,row);
                this.setValue("fieldformula",null,row);
                this.setValue("fieldformuladesc",null,row);
                this.setValue("conditionformula",null,row);
                this.setValue("handtype",null,row);
                this.setValue("updatetype",null,row);
                break;
            case "sourcefieldtype":
                // A sid picked from one source entity does not exist in another, so the field and
                // its display name are cleared.
                row = e.getChangeSet()[0].getRowIndex();
                this.setValue("sid",null,row);
                this.setValue("sname",null,row);
                break;
            case "policytarget":
                this.resetSidSnameOfBotpEntry("policytarget");
                break;
            case "rebateschema":
                // rebatemodel always follows the schema: it takes the schema's rebatemodel pk, or
                // null when the schema is cleared.
                DynamicObject rebateSchema = (DynamicObject) e.getChangeSet()[0].getNewValue();
                if (rebateSchema == null) {
                    this.setValue("rebatemodel",null);
                }else{
                    this.setValue("rebatemodel",rebateSchema.getDynamicObject("rebatemodel").getPkValue());
                }
                this.resetSidSnameOfBotpEntry("rebateschema");
                break;
            case "output":
                // true makes reSetTargetProperties drop all rows and rebuild them, and makes the
                // filter grid clear its condition for the new entity.
                this.reSetTargetProperties(true);
                this.updateRequestFilterCols(true);
                break;
        }

    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // false keeps the loaded rows and their settings, only adding rows for missing fields and
        // refreshing names.
        this.reSetTargetProperties(false);
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        this.reSetTargetProperties(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // Only the save operation is handled, so the filter grid state reaches filterscheme before
        // the data is stored.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (key){
            case "save":
                this.beforeSave();
                break;
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);

        Control control = (Control) e.getSource();
        // Both clickable fields act on the row that currently has focus in botpentry.
        int row = this.getModel().getEntryCurrentRowIndex("botpentry");
        switch (control.getKey()){
            //选择来源属性字段
            case "sid":
                // The category A-D becomes an F7 field key; an empty or unknown category yields ""
                // and nothing opens.
                String sourceFieldType = this.getStringValue("sourcefieldtype",row),
                        sourceField = this.getSourceFieldBySourceFieldType(sourceFieldType);
                if(StringUtils.isNotEmpty(sourceField)){
                    PropTreeBuildOption option = new PropTreeBuildOption();
                    switch (sourceField){
                        case "calresult"://计算结果
                        case "rebatemodel"://返利模式
                            // calresult and rebatemodel also list non-physical fields; the other
                            // sources list physical fields plus the primary key.
                            option.setOnlyPhysicsField(false);
                            break;
                        default:
                            option.setIncludePKField(true);
                            break;
                    }

                    // The F7's pk is used as the entity form id, and the action id is the source
                    // field key so closedCallBack knows which entity to resolve the name against.
                    if (this.getF7Value(sourceField) != null)
                        EntityUtil.showSelectEntityFieldForm(this.getView(),(String) this.getF7PKValue(sourceField),option,new CloseCallBack(this,sourceField));
                }
                break;
            case "fieldformuladesc":
                this.onClickFieldFormulaDesc();
                break;
        }
    }

    //点击字段取值公式描述
    private void onClickFieldFormulaDesc() {
        // Opens the editor that matches the row's value type; its result comes back through
        // closedCallBack with action id fieldformuladesc.
        int row = this.getModel().getEntryCurrentRowIndex("botpentry");  //用户选择的单据体当前行
        String valueType = this.getStringValue("valuetype", row);  //取值方式
        //未选取值方式
        if (StringUtils.isEmpty(valueType)) {
            this.getView().showMessage("请选择取值方式。");
            return;
        }

        // tid names the target field in the output entity; without it or without an output there
        // is nothing to edit, so no dialog opens.
        String targetPropName = this.getStringValue("tid", row);  //目标字段tid
        //目标属性id、源产出为空
        if (StringUtils.isEmpty(targetPropName) || this.getF7PKValue("output") == null)
            return;

        //当前公式
        String formula = this.getStringValue("fieldformula", row);
        //源产出实体
        MainEntityType targetMainType = EntityUtil.getMainEntityType((String) this.getF7PKValue("output"));
        //实体字段
        IDataEntityProperty targetProperty = targetMainType.findProperty(targetPropName);

        // Codes are "1" formula, "2" condition value, "3" constant; any other code, such as "0",
        // opens nothing here.
        switch (valueType) {
            //取公式
            case "1":
                // An empty formula is seeded with a serialized blank CRFormula so the dialog
                // always receives JSON.
                if (StringUtils.isEmpty(formula)) {
                    CRFormula crFormula = new CRFormula();
                    formula = SerializationUtils.toJsonString(crFormula);
                }
                EntityUtil.showFormulaForm(this.getView(), this.getPageCache(), formula, (String) this.getF7PKValue("output"), new CloseCallBack(this, "fieldformuladesc"));
                break;
            //条件取值
            case "2":
                if (StringUtils.isEmpty(formula)) {
                    CRValByConditions valByConditions = new CRValByConditions();
                    formula = SerializationUtils.toJsonString(valByConditions);
                }
                EntityUtil.showValByConditionForm(this.getView(), this.getPageCache(), formula, (String) this.getF7PKValue("output"), targetProperty, new CloseCallBack(this, "fieldformuladesc"));
                break;
            //常量设置
            case "3":
                // The constant picker depends on the target field type: a basedata list returns
                // selected rows, a combo form returns a string.
                if (targetProperty instanceof BasedataProp) {
                    EntityUtil.showF7List((BasedataProp) targetProperty, this.getView(), new CloseCallBack(this, "fieldformuladesc"));
                } else if (targetProperty instanceof ComboProp) {
                    EntityUtil.showComboForm(this.getView(), (ComboProp) targetProperty, new CloseCallBack(this, "fieldformuladesc"));
                } else {
                    this.getView().showMessage("暂不支持此类型字段常量设置。");
                }
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // A null result means the dialog was closed without choosing, and the row is left
        // unchanged.
        Object returnData = e.getReturnData();
        if(returnData != null){
            switch (e.getActionId()){
                //选择来源属性字段
                case "rebatemodel"://返利模式
                case "policytarget"://政策目标
                case "output"://产出
                case "calresult"://计算结果
                    // The returned string is the chosen field key; the entity id is read again
                    // from the same F7 at close time.
                    this.setSourceFieldName((String) returnData,(String)this.getF7PKValue(e.getActionId()));
                    break;
                case "fieldformuladesc":
                    //常量设置
                    if (returnData instanceof ListSelectedRowCollection) {
                        this.doReceiveFieldConstant((ListSelectedRowCollection) returnData);
                    } else {
                        //取值公式页面，条件取值页面返回
                        this.doReceiveFieldFormula((String) returnData);
                    }
                    break;
            }
        }
    }

    //接收字段常量设置值
    private void doReceiveFieldConstant(ListSelectedRowCollection returnData) {
        if (CollectionUtils.isEmpty(returnData))
            return;

        int row = this.getModel().getEntryCurrentRowIndex("botpentry");  //用户选择的单据体当前行

        // Only the first selected row is used; its pk becomes the stored value and its name the
        // description.
        this.getModel().setValue("fieldformula", returnData.get(0).getPrimaryKeyValue(), row);
        this.getModel().setValue("fieldformuladesc", returnData.get(0).getName(), row);
    }

    //接收取值公式、条件取值页面返回值
    private void doReceiveFieldFormula(String returnData) {
        if (StringUtils.isEmpty(returnData))
            return;

        //用户选择的单据体当前行
        int row = this.getModel().getEntryCurrentRowIndex("botpentry");
        //用户选择的取值方式
        String valueType = this.getStringValue("valuetype",row);
        //根据不同的值处理获取数据
        switch (valueType){
            //取值公式
            case "1":
                // Each value type stores a different form: formula keeps the whole JSON, constant
                // keeps only the expression, condition splits into three fields.
                this.receiveFormula(returnData,row);
                break;
            //条件取值
            case "2":
                this.receiveValByCondition(returnData,row);
                break;
            //常量设置
            case "3":
                this.receiveConstant(returnData,row);
                break;
        }
    }

    //接收字段计算公式值
    private void receiveFormula(String formulaJson, int row) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            // The full JSON is kept in fieldformula so the formula dialog can reopen it; only the
            // description is taken from the parsed object.
            CRFormula formula = (CRFormula) SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            this.setValue("fieldformula", formulaJson, row);
            this.setValue("fieldformuladesc", formula.getExprDesc(), row);
        }
    }

    //接收字段常量设置值
    private void receiveConstant(String formulaJson, int row) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            CRFormula formula = (CRFormula) SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            // Unlike receiveFormula, only the expression is stored, not the JSON.
            this.getModel().setValue("fieldformula", formula.getExpression(), row);
            this.getModel().setValue("fieldformuladesc", formula.getExprDesc(), row);
        }
    }

    //接收条件取值
    private void receiveValByCondition(String json, int row) {
        // Condition JSON is converted against the output entity, so both the JSON and an output
        // are needed.
        String formId = (String) this.getF7PKValue("output");
        if (StringUtils.isNotEmpty(json) && StringUtils.isNotEmpty(formId)) {
            try {
                // A KDBizException from the conversion is shown to the user and the row keeps its
                // old values.
                ConditionReceiveValue conditionReceiveValue = EntityUtil.receiveValByCondition(formId, json);
                if (conditionReceiveValue != null) {
                    this.setValue("fieldformula", conditionReceiveValue.getFieldFormula(), row);
                    this.setValue("fieldformuladesc", conditionReceiveValue.getFieldFormulaDesc(), row);
                    this.setValue("conditionformula", conditionReceiveValue.getConditionFormula(), row);
                }
            } catch (KDBizException e) {
                this.getView().showMessage(e.getMessage());
            }
        }
    }

    //通过来源属性字段类别查找最终源属性字段
    private String getSourceFieldBySourceFieldType(String sourceFieldType){
        // Stays "" for empty or unmatched categories; callers test it with isNotEmpty.
        String sourceField = "";
        if(StringUtils.isNotEmpty(sourceFieldType)){
            switch (sourceFieldType){
                case "A"://返利模式
                    sourceField = "rebatemodel";
                    break;
                case "B"://政策目标
                    sourceField = "policytarget";
                    break;
                case "C"://产出
                    sourceField = "output";
                    break;
                case "D"://计算结果
                    sourceField = "calresult";
                    break;
            }
        }

        return sourceField;
    }

    //设置源属性字段名称
    private void setSourceFieldName(String field,String sourceFieldFormId) {
        // The full column name is resolved against the source entity, not the output, since sid is
        // a field of that source.
        MainEntityType billEntity = EntityUtil.getMainEntityType(sourceFieldFormId);
        int row = this.getModel().getEntryCurrentRowIndex("botpentry");
        this.setValue("sid", field,row);
        this.setValue("sname", EntityUtil.getColFullName(billEntity, field),row);
    }

    // 实体发生变化时对BOTP分录进行重置
    private final void reSetTargetProperties(boolean isReset) {
        //重置且产出为空时，直接删除分录并返回
        if (this.getF7Value("output") == null && isReset){
            this.getModel().deleteEntryData("botpentry");
            return;
        }

        String outputFormId = (String) this.getF7PKValue("output");
        // 目标属性
        List<IDataEntityProperty> properties = EntityUtil.getEntityAllDefinedField(outputFormId);
        // A null field list leaves the entry untouched.
        if (properties == null)
            return;

        DynamicObjectCollection botpEntryData = this.getModel().getEntryEntity("botpentry");
        if (isReset){
            // Clearing first makes every field below take the new-row branch, so user settings are
            // discarded on reset.
            botpEntryData.clear();
        }

        // Collectors.toMap throws IllegalStateException on duplicate keys, so each tid must appear
        // in at most one row.
        Map<String, DynamicObject> tid2BotpEntryMap = botpEntryData.stream().collect(Collectors.toMap(r -> r.getString("tid"), r -> r));

        //是否预算占用类型单据
        boolean isRebatePreBudget = "occpic_rebateprebudget".equals(outputFormId);

        for (IDataEntityProperty property : properties) {
            //预算占用单据时需要忽略字段
            if (isRebatePreBudget && IGNOREKEYS.contains(property.getName()))
                continue;

            // For example, an existing row with tid billno keeps its value settings and only gets
            // tname refreshed if the column name changed.
            String tid = property.getName();
            String tName = EntityUtil.getColFullName(EntityUtil.getMainEntityType(outputFormId), property.getName());

            DynamicObject botpEntry = tid2BotpEntryMap.get(tid);
            if (botpEntry != null) {
                if (!botpEntry.getString("tname").equals(tName))
                    botpEntry.set("tname", tName);
                continue;
            }

            // New rows carry only tid and tname; rows whose tid is no longer a field are not
            // removed here.
            DynamicObject botpRowData = botpEntryData.addNew();
            botpRowData.set("tname", EntityUtil.getColFullName(EntityUtil.getMainEntityType(outputFormId), property.getName()));
            botpRowData.set("tid", property.getName());
        }

        // The grid is refreshed once after all rows are added or renamed.
        this.getView().updateView("botpentry");
    }

    //加载过滤条件
    private FilterCondition loadFilter(String ctrlName) {
        String filter = this.getStringValue(ctrlName);
        if (StringUtils.isEmpty(filter))
            return null;
        return (FilterCondition) SerializationUtils.fromJsonString(filter, FilterCondition.class);
    }

    //更新过滤字段
    private void updateRequestFilterCols(boolean changed) {
        MainEntityType entityType = this.getOutputMainEntityType();  //产出实体类型
        FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);  //过滤条件控件
        //无产出
        if (entityType == null) {
            // With no output the grid gets an empty condition, no columns and an empty entity
            // number.
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setFilterColumns(new ArrayList(0));
            filterGrid.setEntityNumber("");
        } else {

            // changed is true only when output itself changed, so a condition built for the old
            // entity is dropped; during binding the condition is kept.
            if (changed)
                filterGrid.SetValue(new FilterCondition());
            filterGrid.setEntityNumber(entityType.getName());
        }
        this.getView().updateView(FILTERGRIDAP);
    }

    private MainEntityType getOutputMainEntityType() {
        IDataModel model = this.getModel();
        DynamicObject outputEntity = model.getDataEntity().getDynamicObject("output");
        if (outputEntity == null)
            return null;
        // The output's number is used as the entity metadata key.
        String metaDataNo = outputEntity.getString("number");  //元数据编码
        return EntityMetadataCache.getDataEntityType(metaDataNo);
    }

    //保存前获取过滤条件
    private void beforeSave(){
        IDataModel model =  this.getModel();

        // Whatever the grid holds overwrites filterscheme; if the grid control is missing, null is
        // stored.
        String requestFilter = this.getRequestFilterStr();
        model.setValue("filterscheme", requestFilter);
    }

    //获取过滤条件
    private String getRequestFilterStr() {
        FilterGrid grid = this.getControl(FILTERGRIDAP);
        if (grid == null) {
            return null;
        }
        // The condition comes from the grid's live state, so edits made since binding are
        // included.
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        return SerializationUtils.toJsonString(condition);
    }

    /**
     * 重置BOTP中来源属性字段 sid,sname
     *
     * @param key 发生变化的字段标识
     */
    private void resetSidSnameOfBotpEntry(String key) {
        // Maps the changed field to the category used in getSourceFieldBySourceFieldType:
        // policytarget is B, rebateschema is A; any other key returns early.
        String sourceFieldType = null;
        if ("policytarget".equals(key)) {
            sourceFieldType = "B";
        } else if ("rebateschema".equals(key)) {
            sourceFieldType = "A";
        }

        if (sourceFieldType == null || sourceFieldType.length() == 0)
            return;

        DynamicObjectCollection entryCol = this.getModel().getEntryEntity("botpentry");
        if (CollectionUtils.isEmpty(entryCol))
            return;
        for (DynamicObject entry : entryCol) {
            // seq counts from 1 while row indexes count from 0, so seq 3 is row 2.
            int row = entry.getInt("seq") - 1;
            // Only rows with value type "0" whose source is the changed field are cleared; rows
            // with other value types or sources keep sid and sname.
            if ("0".equals(this.getStringValue("valuetype", row)) && sourceFieldType.equals(this.getStringValue("sourcefieldtype", row))) {
                this.setValue("sid", null, row);
                this.setValue("sname", null, row);
            }
        }
    }
}
