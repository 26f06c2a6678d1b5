/*
 * Edits a target-group rebate factor bill. Once a source model is chosen, the multi-select
 * statistic dimension is filled with that model's fields except quantity and amount fields, and
 * the entry's dimension combo with only the fields chosen there. Clicking the header formula opens
 * the formula editor over a field tree of the source model; clicking an entry's dimension filter
 * opens a base data list or the formula editor, depending on the type of that row's dimension
 * field. closedCallBack routes each result by action id back into the header formula or the
 * current entry row. The serialized field tree is kept in the page cache and dropped when the
 * source model changes.
 */
package kd.mpscmm.msrcs.formplugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.formplugin.base.BaseFormPlugin;

/*
 * 目标组返利因子
 *
 */
public class RebateFactorEdit extends BaseFormPlugin implements IBillPlugin {

    /** 源模型字段树缓存KEY */
    private final static String CACHEKEY_REBATEFACTOR_SOURCE_BILL_TREENODE = "RebateFactorSourceBillTreeNode";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { "formuladesc", "dimformuladesc" });
    }

    @Override
    public void afterCopyData(EventObject e) {
        // Both combo item lists are rebuilt from the source model and the chosen dimensions after
        // copy, as they are after load.
        super.afterCopyData(e);
        loadMulComboDimension();
        this.setEntryComboDimension();
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        loadMulComboDimension();
        this.setEntryComboDimension();
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        switch (control.getKey()) {
            case "formuladesc":// 字段表达式
                this.clickFieldFormula("formuladesc");
                break;
            case "dimformuladesc":// 维度值过滤-选择数据
                this.clickEntryDimFieldFormula("dimformuladesc");
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String proName = e.getProperty().getName();
        switch (proName) {
            case "sourcemodel":// 返利计算模型
                // The cached field tree was built from the previous model, so it is dropped before
                // anything can reuse it.
                this.getPageCache().remove(CACHEKEY_REBATEFACTOR_SOURCE_BILL_TREENODE);
                // 加载统计维度下拉列表
                loadMulComboDimension();
                // 加载单据体维度下拉
                this.setEntryComboDimension();
                break;
            case "statisticdimension":// 统计纬度下拉
                // All entry rows are cleared, because their dimension values may no longer be
                // among the entry combo's options.
                this.getModel().deleteEntryData("entryentity");
                // 加载单据体维度下拉
                this.setEntryComboDimension();
                break;
        }
    }

    // 加载统计维度下拉列表
    private void loadMulComboDimension() {
        DynamicObject sourceModel = (DynamicObject) this.getModel().getValue("sourcemodel");
        if (sourceModel == null) {
            return;
        }
        // 获取模型
        List<IDataEntityProperty> rebateProperties = EntityUtil.getEntityAllDefinedField((String) sourceModel.getPkValue());
        loadMulComboValue(rebateProperties);
    }

    private void loadMulComboValue(List<IDataEntityProperty> rebateProperties) {
        // 统计维度
        MulComboEdit mulComboEdit = this.getControl("statisticdimension");
        // Each remaining field becomes an item with its display name as caption and its field name
        // as value.
        List<ComboItem> comboItemlist = new ArrayList<>(rebateProperties.size());
        for (IDataEntityProperty prop : rebateProperties) {
            // 剔除数量属性、金额类型
            if (!(prop instanceof QtyProp) && !(prop instanceof AmountProp)) {
                ComboItem item = new ComboItem(prop.getDisplayName(), prop.getName());
                comboItemlist.add(item);
            }
        }
        mulComboEdit.setComboItems(comboItemlist);
    }

    // 设置单据体维度下拉
    private void setEntryComboDimension() {
        List<ComboItem> comboItemlist = new ArrayList<ComboItem>();
        // A null value returns early and leaves the entry combo's earlier items in place.
        Object mulDimension = this.getModel().getValue("statisticdimension");
        if (mulDimension == null) {
            return;
        }
        // The multi-select value is a comma-joined string; for example ",customer,material,"
        // becomes [customer, material].
        List<String> dimensionList = getMultipleDropValue(String.valueOf(mulDimension));
        // 获取模型
        DynamicObject sourceModel = (DynamicObject) this.getModel().getValue("sourcemodel");
        if (sourceModel == null) {
            return;
        }
        List<IDataEntityProperty> rebateProperties = EntityUtil.getEntityAllDefinedField((String) sourceModel.getPkValue());
        ComboEdit comboEdit = this.getControl("dimension");
        // Fields are walked in model order, so the items follow the model's field order, not the
        // order of selection.
        for (IDataEntityProperty prop : rebateProperties) {
            String proName = prop.getName();
            // Once every chosen name has been found and removed, the loop stops early; with
            // nothing chosen it stops at once and the combo gets no items.
            if (dimensionList == null || dimensionList.size() == 0) {
                break;
            }
            if (dimensionList.contains(proName)) {
                ComboItem item = new ComboItem(prop.getDisplayName(), proName);
                comboItemlist.add(item);
                // Removing the match shrinks the list, which lets the check above end the walk.
                dimensionList.remove(proName);
            }
        }
        comboEdit.setComboItems(comboItemlist);
    }

    private static List<String> getMultipleDropValue(String dropValue) {
        String[] dropValues = dropValue.split(",");
        // Empty parts, such as those from leading, trailing or doubled commas, are dropped.
        return Arrays.stream(dropValues).filter(s -> !"".equals(s)).collect(Collectors.toList());
    }

    // 字段表达式：选择数据
    private void clickFieldFormula(String sourceCtrlKey) {
        // The field tree is reused from the page cache and built only on a miss, here including
        // the primary key and fields that are not physical.
        String billNodeJson = getSourceBillTreeNode();
        if (StringUtils.isEmpty(billNodeJson)) {
            PropTreeBuildOption option = new PropTreeBuildOption();
            option.setIncludePKField(true);
            option.setOnlyPhysicsField(false);

            // Throws a prompt to choose the source model first when none is set.
            MainEntityType srcEntityType = getMainEntityType(this.getModel(), "sourcemodel");
            TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, option);
            billNodeJson = putSourceBillTreeNode(billTreeNode); // 放入缓存
        }
        String formula = (String) this.getModel().getValue("formula");
        // An empty formula is replaced by a serialized empty CRFormula, so the editor always
        // receives JSON.
        if (StringUtils.isEmpty(formula)) {
            CRFormula crFormula = new CRFormula();
            formula = SerializationUtils.toJsonString(crFormula);
        }
        // The action id "formuladesc" matches the branch in closedCallBack that writes the header
        // formula.
        showFormulaForm(formula, getSourceEntityNumber(), billNodeJson, sourceCtrlKey);
    }

    // 单据体-维度值过滤-选择数据
    private void clickEntryDimFieldFormula(String sourceCtrlKey) {
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        // The dimension field name comes from the current entry row.
        String dimension = String.valueOf(this.getModel().getValue("dimension", rowIndex));
        // 获取维度属性
        MainEntityType srcEntityType = getMainEntityType(this.getModel(), "sourcemodel");
        IDataEntityProperty pro = srcEntityType.findProperty(dimension);

        // 无属性，直接退出
        if (pro == null) {
            return;
        }
        // 是否为计量单位
        if (pro instanceof UnitProp) {
            String formId = ((BasedataProp) pro).getBaseEntityId();
            ListShowParameter param = ShowFormHelper.createShowListForm(formId, false);
            // Both list branches close with action id "dimformuladesc", which collects the chosen
            // keys into the row.
            param.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
            this.getView().showForm(param);
        } else if (pro instanceof BasedataProp) {// 是否基础资料
            String formId = ((BasedataProp) pro).getBaseEntityId();

            ListShowParameter param = ShowFormHelper.createShowListForm(formId, false, 2, true);
            param.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
            this.getView().showForm(param);
        } else {// 其他字段
            // 取缓存
            String billNodeJson = getSourceBillTreeNode();
            if (StringUtils.isEmpty(billNodeJson)) {
                PropTreeBuildOption option = new PropTreeBuildOption();
                option.setIncludePKField(true);
                // This tree is built without the non-physical option set in clickFieldFormula, yet
                // it shares the same cache key, so whichever is built first is reused by both.
                TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, option);
                billNodeJson = putSourceBillTreeNode(billTreeNode); // 放入缓存
            }
            // 公式
            String formula = (String) this.getModel().getValue("dimformula", rowIndex);
            if (StringUtils.isEmpty(formula)) {
                CRFormula crFormula = new CRFormula();
                formula = SerializationUtils.toJsonString(crFormula);
            }
            // The action id becomes "dimformuladescformula", which closedCallBack routes to
            // receiveEntryDimFormula.
            showFormulaForm(formula, getSourceEntityNumber(), billNodeJson, sourceCtrlKey + "formula");
        }
    }

    /**
     * Resolves the entity type named by the id of the object in the given field, for example the
     * chosen source model. An empty field throws a prompt naming the field's display name.
     */
    public static MainEntityType getMainEntityType(IDataModel model, String fieldName) {
        DynamicObject entity = model.getDataEntity().getDynamicObject(fieldName);
        if (entity == null) {
            IDataEntityProperty pro = model.getDataEntityType().findProperty(fieldName);

            throw new KDBizException(MessageFormat.format("先选择“{0}”。", pro.getDisplayName().getLocaleValue()));
        }
        // 动态获取实体对象
        String number = entity.getString("id");
        MainEntityType type = MetadataServiceHelper.getDataEntityType(number);
        if (type == null) {
            // The message names the field, not the id that failed to resolve.
            throw new KDBizException(MessageFormat.format("元数据{0}实体不存在。", fieldName));
        }
        return type;
    }

    // 显示公式编辑器
    private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
        // Opens the formula editor modally, passing the formula JSON, the source entity number,
        // the field tree JSON and the function types XML as custom params.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_formula");
        showParameter.getCustomParams().put("formula", formulaJson);// 公式
        showParameter.getCustomParams().put("entitynumber", entityNumber);// 原单entitynumber
        showParameter.getCustomParams().put("treenodes", fieldNodes);// 原单字段树信息
        String funcsXML = getFuncsXML();
        showParameter.getCustomParams().put("functiontypes", funcsXML);// 添加功能函数
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Builds a list show parameter; the caption is set only when not blank, the status only when
     * not null, and each custom param is copied over.
     */
    public static ListShowParameter openNewList(String caption, String formId, ShowType showType,
            OperationStatus status,
            Map<String, Object> customParams) {
        ListShowParameter param = new ListShowParameter();
        if (StringUtils.isNotBlank(caption)) {
            param.setCaption(caption);
        }
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        if (status != null) {
            param.setStatus(status);
        }
        if (!CollectionUtils.isEmpty(customParams)) {
            for (Map.Entry<String, Object> entry : customParams.entrySet()) {
                param.setCustomParam(entry.getKey(), entry.getValue());
            }
        }
        return param;
    }

    private String getSourceEntityNumber() {
        DynamicObject srcEntityDynObj = this.getF7Value("sourcemodel");
        if (srcEntityDynObj != null) {
            return srcEntityDynObj.getString("id");
        }
        // An empty string is returned when no source model is chosen.
        return "";
    }

    @Override
    public DynamicObject getF7Value(String f7Name) {
        // Reads the object straight from the bill's data entity.
        return this.getModel().getDataEntity().getDynamicObject(f7Name);
    }

    private String getFuncsXML() {
        String funcsXML = this.getPageCache().get("functiontypes");
        if (StringUtils.isEmpty(funcsXML)) {
            // On a cache miss, the cloud function groups and types are appended to the common set
            // before serializing to XML.
            FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
            FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
            functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
            funcsXML = FunctionTypes.serializeToXML(functionTypes);
        }
        return funcsXML;
    }

    private String getSourceBillTreeNode() {
        return this.getPageCache().get(CACHEKEY_REBATEFACTOR_SOURCE_BILL_TREENODE);
    }

    private String putSourceBillTreeNode(TreeNode billTreeNode) {
        // The same JSON that is cached is returned, so callers need not read the cache again.
        String json = SerializationUtils.toJsonString(billTreeNode);
        this.getPageCache().put(CACHEKEY_REBATEFACTOR_SOURCE_BILL_TREENODE, json);
        return json;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // A closed form with no return data changes nothing.
        if (returnData == null) {
            return;
        }
        final String actionId = e.getActionId();
        switch (actionId) {
            case "formuladesc":// 表达式
                String formulaJson = String.valueOf(returnData);
                // 字段公式 反填
                this.receiveFormula(formulaJson);
                break;
            case "dimformuladesc":// 维度取值表达式
                this.receiveEntryDimFormuladesc(returnData);
                break;
            case "dimformuladescformula":// 维度取值表达式是否公式
                formulaJson = String.valueOf(returnData);
                // 字段公式 反填
                this.receiveEntryDimFormula(formulaJson);
                break;
        }
    }

    // 接收表达式
    private void receiveFormula(String formulaJson) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            // The JSON is parsed only to get its description; the raw JSON goes into formula and
            // the description into formuladesc.
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            this.getModel().setValue("formula", formulaJson);
            this.getModel().setValue("formuladesc", formula.getExprDesc());
        }
    }

    // 接收表达式
    private void receiveEntryDimFormuladesc(Object returnData) {
        String selectedRowDatas = "";

        // Primary keys are joined with commas, for example keys 101 and 205 give "101,205"; return
        // data of another type leaves an empty string.
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection listSelectedRow = (ListSelectedRowCollection) returnData;
            for (ListSelectedRow selectedRow : listSelectedRow) {
                String pkValue = String.valueOf(selectedRow.getPrimaryKeyValue());
                if (StringUtils.isEmpty(selectedRowDatas)) {
                    selectedRowDatas = pkValue;
                } else {
                    selectedRowDatas = selectedRowDatas + "," + pkValue;
                }

            }
        }
        // Written into whichever entry row is current when the list closes.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");

        this.getModel().setValue("dimformuladesc", selectedRowDatas, rowIndex);
    }

    // 接收维度取值公式
    private void receiveEntryDimFormula(String formulaJson) {
        if (StringUtils.isNotEmpty(formulaJson)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            // The raw JSON goes into the row's dimformula and its description into the same
            // dimformuladesc field that a list selection fills.
            this.getModel().setValue("dimformula", formulaJson, rowIndex);
            this.getModel().setValue("dimformuladesc", formula.getExprDesc(), rowIndex);
        }
    }
}
