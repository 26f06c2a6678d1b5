/*
 * Static helpers for platform entity metadata and designer dialogs. They find basedata records
 * that share a number or name, resolve entity types and field display paths, and open modal picker
 * forms: a field tree, value-by-condition, a formula, combo items and F7 lists. They also turn
 * value-by-condition settings into filters. The dialog helpers share one page cache:
 * getTreeNodeJson stores the serialized property tree under "TreeNode#"+formId, and getFuncsXML
 * only reads "functiontypes" from it. receiveValByCondition parses the configuration JSON, rejects
 * advanced expressions, and sends each item's condition through translateInfoSqlFilter, which
 * builds the QFilter from entity metadata. Missing metadata or invalid user input ends in a
 * KDBizException whose message is shown to the user.
 */
package kd.mpscmm.msrcs.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRValByCondition;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.BillStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.mpscmm.msrcs.common.pojo.ConditionReceiveValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds static helpers only; the private constructor below stops anyone creating an instance.
 */
public class EntityUtil {

    /**
     * ide_comboitemsselect 用到的枚举类型
     */
    public static class ComboToJsonSerializer {
        /**
         * Starts empty with capacity 16; getComboItems replaces it through setItems before
         * serializing.
         */
        private List<ValueMapItem> items = new ArrayList<>(16);

        public ComboToJsonSerializer() {
        }

        /**
         * The annotation declares ValueMapItem as the list element type, so the platform's
         * DcJsonSerializer can serialize each entry when getComboItems turns this holder into a
         * map.
         */
        @CollectionPropertyAttribute(
                collectionItemPropertyType = ValueMapItem.class
        )
        public List<ValueMapItem> getItems() {
            return this.items;
        }

        public void setItems(List<ValueMapItem> items) {
            this.items = items;
        }
    }

    private EntityUtil() {
    }

    /**
     * 查询同编号、或名称的数据
     *
     * @param entityList    基础资料数据集合
     * @param entityName    基础资料实体
     * @param selectFields  其它取数的字段
     *
     * @return Map<String, DynamicObject> -- String=EntityNumber+EntityName
     */
    public static Map<String, DynamicObject> querySameNumberAndNameEntity(List<DynamicObject> entityList,
            String entityName, String... selectFields) {
        // A null or empty input list returns an empty map without running any query.
        if (!CollectionUtils.isEmpty(entityList)) {

            int length = entityList.size();
            // Sets drop repeated numbers and names, so the IN lists below hold each value once.
            Set<String> names = new HashSet<>(length);
            Set<String> numbers = new HashSet<>(length);
            for (DynamicObject entity : entityList) {
                names.add(getEntityName(entity));
                numbers.add(getEntityNumber(entity));
            }
            // Matches records whose number is in the input numbers OR whose name is in the input
            // names. A record that shares only one of the two is loaded too, but its number+name
            // key will not equal the key of an input entity.
            QFilter[] filters = new QFilter("number", "in", numbers).or(new QFilter("name", "in", names)).toArray();

            // id, name and number are always loaded because getNumberAndNameKey needs number and
            // name. Extra caller fields are appended after them.
            List<String> selects = new ArrayList<>(5);
            selects.add("id");
            selects.add("name");
            selects.add("number");

            if (selectFields != null && selectFields.length > 0) {
                selects.addAll(Arrays.asList(selectFields));
            }

            // Results come back keyed by primary key; only the values are used below.
            Map<Object, DynamicObject> sameNumberAndNameEntityMap = BusinessDataServiceHelper.loadFromCache(entityName, String.join(",", selects), filters);

            // Re-keys by number followed by name with no separator. Number "A01" and name "Steel"
            // give the key "A01Steel". If two records produce the same key, the first one met is
            // kept.
            return sameNumberAndNameEntityMap.values().stream()
                    .collect(Collectors.toMap(r -> getNumberAndNameKey(r), r -> r, (t1, t2) -> t1));
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * Callers build the same key from an input entity to look it up in the map from
     * querySameNumberAndNameEntity.
     */
    public static String getNumberAndNameKey(DynamicObject entity) {
        return getEntityNumber(entity) + getEntityName(entity);
    }

    private static String getEntityNumber(DynamicObject entity) {
        return entity.getString("number");
    }

    private static String getEntityName(DynamicObject entity) {
        // Uses the name's value for the current locale, so keys depend on the user's language.
        return entity.getLocaleString("name").getLocaleValue();
    }

    /**
     * Reads a basedata reference field from the model. If it is empty, throws "先选择<display name>"
     * so the user picks a value first. Otherwise returns the referenced record's id as a string.
     */
    public static final String getFormIdByField(IDataModel model, String fieldName) {
        DynamicObject entity = model.getDataEntity().getDynamicObject(fieldName);
        if (entity == null) {
            IDataEntityProperty pro = model.getDataEntityType().findProperty(fieldName);
            throw new KDBizException(String.format("先选择%s", pro.getDisplayName().getLocaleValue()));
        }
        return entity.getString("id");
    }

    /**
     * Throws instead of returning null when no metadata exists for formId, so callers can use the
     * result directly.
     */
    public static final MainEntityType getMainEntityType(String formId) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(formId);
        if (type == null) {
            throw new KDBizException(String.format("元数据%s实体不存在", formId));
        }
        return type;
    }

    /**
     * The caller's tree build option decides which properties appear. This tree is built fresh
     * each time, not taken from the page cache like getTreeNodeJson.
     */
    public static final void showSelectEntityFieldForm(IFormView view, String entityName, PropTreeBuildOption propTreeBuildOption, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        MainEntityType entityType = getMainEntityType(entityName);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(entityType, propTreeBuildOption);
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * Passes the existing condition JSON, the entity number, the cached field tree and the
     * function list to the value-by-condition dialog. The result comes back through closeCallBack.
     */
    public static final void showValByConditionForm(IFormView view, IPageCache pageCache, String json, String entityNumber, IDataEntityProperty targetProperty, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_valbycondition");
        showParameter.getCustomParams().put("crvalbyconditions", json);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        String fieldNodes = getTreeNodeJson(pageCache, entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        // The base entity id is only sent when the target field is a basedata field.
        if (targetProperty instanceof BasedataProp) {
            showParameter.getCustomParams().put("baseentityid", ((BasedataProp) targetProperty).getBaseEntityId());
        }

        String funcsXML = getFuncsXML(pageCache);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Same parameter set as showValByConditionForm, except the formula JSON replaces the condition
     * JSON and no base entity id is passed.
     */
    public static final void showFormulaForm(IFormView view, IPageCache pageCache, String formulaJson, String entityNumber, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_formula");
        showParameter.getCustomParams().put("formula", formulaJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        String fieldNodes = getTreeNodeJson(pageCache, entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        String funcsXML = getFuncsXML(pageCache);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Returns the cached function XML when present. Otherwise it merges the common functions with
     * the business cloud functions and serializes the result. The rebuilt XML is not written back
     * to the cache here.
     */
    public static final String getFuncsXML(IPageCache pageCache) {
        String funcsXML = pageCache.get("functiontypes");
        if (StringUtils.isEmpty(funcsXML)) {
            FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
            FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
            // Both the groups and the function types are appended, so the cloud functions are
            // listed under their own groups.
            functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
            funcsXML = FunctionTypes.serializeToXML(functionTypes);
        }
        return funcsXML;
    }

    /**
     * Prefix for per-form tree cache keys; formId "abc" gives the key "TreeNode#abc".
     */
    private static final String CACHEKEY_TREENODE = "TreeNode";

    public static final String getTreeNodeJson(IPageCache pageCache, String formId) {
        String cacheKey = String.join("#", CACHEKEY_TREENODE, formId);
        String treeNodeJson = pageCache.get(cacheKey);
        if (StringUtils.isEmpty(treeNodeJson)) {
            PropTreeBuildOption option = new PropTreeBuildOption();
            // Includes the primary key field so the tree also offers the record id.
            option.setIncludePKField(true);
            MainEntityType mainEntityType = getMainEntityType(formId);
            TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
            treeNodeJson = SerializationUtils.toJsonString(treeNode);
            // Caching per page lets later dialogs for the same form on this page skip rebuilding
            // the tree.
            pageCache.put(cacheKey, treeNodeJson);
        }
        return treeNodeJson;
    }

    /**
     * The combo items are sent in the serialized shape produced by getComboItems.
     */
    public static final void showComboForm(IFormView view, ComboProp comboProp, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_comboitemsselect");
        showParameter.getCustomParams().put("comboProp", getComboItems(comboProp));
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Wraps the items in ComboToJsonSerializer and serializes them with a binder registered for
     * ComboItemsEditPlugin.ComboJsonSerializer. It returns the map's "Items" entry, or the raw
     * item list if that key is absent.
     */
    private static final Object getComboItems(ComboProp comboProp) {
        List<ValueMapItem> items = comboProp.getComboItems();
        EntityUtil.ComboToJsonSerializer comboJson = new EntityUtil.ComboToJsonSerializer();
        comboJson.setItems(items);
        List<IDataEntityType> dts = new ArrayList<>(16);
        dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
        return mapCombo.containsKey("Items") ? mapCombo.get("Items") : items;
    }

    /**
     * Checks before opening: a null property throws NullPointerException. A missing base entity id
     * or a missing F7 list form configuration shows a tip instead of a form.
     */
    public static void showF7List(BasedataProp bdProp, IFormView view, CloseCallBack closeCallBack) {
        Objects.requireNonNull(bdProp);
        if (bdProp.getBaseEntityId() == null) {
            view.showTipNotification("请先选择多类别基础资料类型。");
        } else if (FormMetadataCache.getListFormConfig(bdProp.getBaseEntityId()) == null) {
            view.showTipNotification("当前基础资料未设计F7列表。");
        } else {
            showF7List(bdProp.getBaseEntityId(), view, closeCallBack);
        }
    }

    public static void showF7List(String bdEntityNumber, IFormView view, CloseCallBack closeCallBack) {
        // The cast requires the number to name a basedata entity type.
        BasedataEntityType bdType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(bdEntityNumber);
        showF7List(bdType, view, closeCallBack);
    }

    public static void showF7List(BasedataEntityType bdType, IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter para = null;
        para = ShowFormHelper.createShowListForm(bdType.getName(), false);
        // If no list parameter can be created, nothing is shown and the callback never fires.
        if (para == null) {
            return;
        }

        para.setCloseCallBack(closeCallBack);
        QFilter filter = null;
        // When the type has a bill status field, the list is limited to records whose status
        // equals BillStatus.C.
        if (StringUtils.isNotBlank(bdType.getBillStatus())) {
            filter = new QFilter(bdType.getBillStatus(), "=", BillStatus.C);
        }

        // When the type has an "enable" property, only records with enable "1" are listed.
        // Combined with the status condition, both must hold.
        if (bdType.getProperties().containsKey("enable")) {
            QFilter forbidFilter = new QFilter("enable", "=", "1");
            if (filter == null) {
                filter = forbidFilter;
            } else {
                filter.and(forbidFilter);
            }
        }

        // With neither condition, the list opens with no extra filter.
        if (filter != null) {
            para.getListFilterParameter().getQFilters().add(filter);
        }

        view.showForm(para);
    }

    /**
     * Builds a readable path for a field key, possibly dotted. The first segment's display name is
     * prefixed with its parent entry names by getFullName. Each later segment is resolved inside
     * the base entity of the preceding basedata field. For "material.name", with "material" shown
     * as "物料" inside an entry shown as "明细", the result is "明细.物料.<name's display name>". Returns
     * null for a blank key and a "not exist" message for an unknown field.
     */
    public static String getColFullName(MainEntityType entity, String col) {
        if (StringUtils.isBlank(col)) {
            return null;
        }
        // The header primary key has a fixed label, because "id" is not looked up as a defined
        // field.
        if ("id".equals(col)) {
            return "单据头.内码(id)";
        }
        // Split on a literal dot; the regex escape is required because split takes a pattern.
        String[] proCols = col.split("\\.");
        IDataEntityProperty pro = entity.findProperty(proCols[0]);
        if (pro == null) {
            return notExistCol(col);
        }
        StringBuilder name = new StringBuilder(getFullName(pro.getParent(), getLocaleStringValue(pro.getDisplayName())));
        if (proCols.length > 1) {
            BasedataProp basePro = null;
            // Stops as soon as a segment is not a basedata field, so any later segments are not
            // added to the name.
            for (int i = 1; i < proCols.length && pro instanceof BasedataProp; i++) {
                basePro = (BasedataProp) pro;
                MainEntityType type = MetadataServiceHelper.getDataEntityType(basePro.getBaseEntityId());
                pro = type.findProperty(proCols[i]);
                if (pro == null) {
                    return notExistCol(col);
                }
                String subName = null;
                // A sub-field without a display name shows as "内码" when it is the id field, and as
                // an empty segment otherwise.
                if (pro.getDisplayName() == null) {
                    if ("id".equals(pro.getName())) {
                        subName = "内码";
                    } else {
                        subName = "";
                    }
                } else {
                    subName = pro.getDisplayName().getLocaleValue();
                }
                name.append('.').append(subName);
            }
        }
        return name.toString();
    }

    /**
     * Prefixes a field key with the keys of the entries that contain it, up to the main entity.
     * Field "qty" in entry "billentry" gives "billentry.qty", and a subentry adds one more level.
     * Only the first segment is looked up; the rest of col is kept as given.
     */
    public static String getColFullId(MainEntityType entity, String col) {
        if (StringUtils.isBlank(col)) {
            return null;
        }
        String[] proCols = col.split("\\.");
        IDataEntityProperty pro = entity.findProperty(proCols[0]);
        if (pro == null) {
            return notExistCol(col);
        }
        if (pro.getParent() instanceof MainEntityType) {
            return col;
        }
        // Recursing on the parent's key adds its own parents, so nested entries are handled at any
        // depth.
        return getColFullId(entity, pro.getParent().getName()) + '.' + col;
    }

	/**
	 * Throws through getMainEntityType if formId has no metadata.
	 */
	public static final Map<String, IDataEntityProperty> getEntityAllFields(String formId) {
        MainEntityType mainEntityType = getMainEntityType(formId);
        return mainEntityType.getAllFields();
    }

    /**
     * Leaves out fields whose parent is a link entry, keeping the fields defined on the form and
     * its ordinary entries.
     */
    public static final List<IDataEntityProperty> getEntityAllDefinedField(String formId) {
        return getEntityAllFields(formId).entrySet().stream().filter((v) -> {
            return !(v.getValue().getParent() instanceof LinkEntryType);
        }).map((v) -> {
            return v.getValue();
        }).collect(Collectors.toList());
    }

    /**
     * This message is returned in place of a name or path, so callers get text rather than null
     * for unknown fields.
     */
    public static String notExistCol(String col) {
        return String.format("字段【%s】不存在，请删除", col);
    }

    /**
     * Climbs the parent chain and puts each parent's display name in front, joined by dots, until
     * the main entity is reached. A missing display name becomes an empty segment.
     */
    private static String getFullName(IDataEntityType parent, String colName) {
        return parent instanceof MainEntityType ? colName : getFullName(parent.getParent(), getLocaleStringValue(parent.getDisplayName()) + "." + colName);
    }

    private static final String getLocaleStringValue(LocaleString localeString) {
        return localeString == null ? "" : localeString.getLocaleValue();
    }


    /**
     * Keys of each JSON object built by receiveValByCondition.
     */
    private static final String PARAM_FILTER = "qfilter";      // 执行filter
    private static final String PARAM_FILTERSTR = "filterstr";   // 执行filter对应的字符串
    private static final String PARAM_FORMULA = "formula";      // 公式
    private static final String PARAM_IFCONSTANT = "ifconstant"; //是否为常量

    /**
     * 解析条件取值字符串
     * <p>
     * 只处理 取值字段公式+条件公式，转化为 JSONArray 格式如下：
     * [{
     * 		"qfilter": "qFilter",     // 执行filter
     * 		"filterstr": "",          // 执行filter对应的字符串
     * 		"formula": "",            // 公式
     * 		"ifconstant": ""          // 是否为常量
     * }]
     *
     * @param formId
     * @param json
     * @return -- json 为空或没有有效的条件取值时返回null
     */
    public static final ConditionReceiveValue receiveValByCondition(String formId, String json) {
        // A null or empty JSON string returns null.
        if (StringUtils.isNotEmpty(json)) {
            CRValByConditions valByConditions = (CRValByConditions) SerializationUtils.fromJsonString(json, CRValByConditions.class);
            //取值字段公式不支持高级条件
            List<CRValByCondition> items = valByConditions.getItems();
            // Counts items whose condition carries an advanced expression. Any such item rejects
            // the whole configuration before conversion starts.
            long count = items.stream().filter(obj -> obj.getCondition() != null && StringUtils.isNotEmpty(obj.getCondition().getExpression())).count();

            if (count > 0) {
                throw new KDBizException("按条件取值暂时不支持高级条件设置，请重新配置。");
            }
            JSONArray jsonArray = new JSONArray(items.size());
            // Metadata used to render each condition as readable text.
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
            for (CRValByCondition crvCondition : items) {
                String formulaExpression = crvCondition.getFormula() != null ? crvCondition.getFormula().getExpression() : null;
                CRCondition condition = crvCondition.getCondition();
                // Items without a formula expression or without a condition are skipped silently.
                if (StringUtils.isNotEmpty(formulaExpression) && condition != null) {
                    JSONObject jsonObj = new JSONObject();
                    // Converts the item's filter condition into a QFilter through the overload
                    // that takes a FilterCondition.
                    QFilter filter = translateInfoSqlFilter(formId, condition.getFilterCondition());
                    jsonObj.put(PARAM_FILTER, filter);
                    // Stores the readable text of the condition next to the executable filter.
                    jsonObj.put(PARAM_FILTERSTR, condition.buildFullFormula(mainEntityType));
                    jsonObj.put(PARAM_FORMULA, formulaExpression);
                    // The constant flag is copied unchanged from the item.
                    jsonObj.put(PARAM_IFCONSTANT, crvCondition.getIfconstant());
                    jsonArray.add(jsonObj);
                }
            }
            // If no item qualified, the method returns null. Otherwise the result carries the
            // original JSON, the description and the converted array as a JSON string.
            if (!jsonArray.isEmpty()) {
                return new ConditionReceiveValue(json, valByConditions.getDescription(), jsonArray.toJSONString());
            }
        }
        return null;
    }

    /**
     * 把 FilterCondition 的 json 字符串转为Qfilter对象
     *
     * @param dataEntityType 实体ID
     * @param filter         FilterCondition 的 json 字符串
     * @return Qfilter
     */
    public static final QFilter translateInfoSqlFilter(String dataEntityType, String filter) {
        // Returns null when the entity id or the filter JSON is empty; otherwise it deserializes
        // the JSON and hands it to the FilterCondition overload.
        if (!StringUtils.isEmpty(dataEntityType) && !StringUtils.isEmpty(filter)) {
            FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(filter, FilterCondition.class);
            return translateInfoSqlFilter(dataEntityType, filterCondition);
        } else {
            return null;
        }
    }

    /**
     * 把 FilterCondition 转为Qfilter对象
     *
     * @param dataEntityType  实体ID
     * @param filterCondition 过滤条件
     * @return Qfilter
     */
    public static final QFilter translateInfoSqlFilter(String dataEntityType, FilterCondition filterCondition) {
        // Returns null for an empty entity id or a null condition. Otherwise it builds the filter
        // against the entity's metadata, with a UserService supplied to the FilterBuilder.
        if (!StringUtils.isEmpty(dataEntityType) && filterCondition != null) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(dataEntityType);
            FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
            filterBuilder.setUserService(new UserService());
            filterBuilder.buildFilter(false);
            return filterBuilder.getQFilter();
        } else {
            return null;
        }
    }

}
