/*
 * Turns a rebate scheme's source bills into ORM inputs for the Algo engine, one per data source
 * that is found and has field mappings. For each source, createInputs maps source fields to rebate
 * model fields, swapping controlled basedata fields for their master id, and createRowMeta adds
 * zero-valued BigDecimal columns for the formula, factor, result and group variables. getQFilter
 * narrows rows to the task's rebate objects, then ANDs in the task condition and the KPI group
 * condition, both renamed to source fields, and the scheme's own saved filter. init must be called
 * first, since every step reads the context.
 */
package kd.mpscmm.msrcs.engine.algox.input;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.business.RebateDataSourceServiceHelper;
import kd.mpscmm.msrcs.common.model.CalcFormula;
import kd.mpscmm.msrcs.common.model.CustomField;
import kd.mpscmm.msrcs.common.model.RebateDataSource;
import kd.mpscmm.msrcs.common.model.RebateScheme;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.engine.algox.AbstractService;

/**
 * 默认创建数据集输入
 */
public class DefaultInputService extends AbstractService {
	private static Log logger = LogFactory.getLog(DefaultInputService.class);

	/**
	 * Resolves the scheme from the task's scheme id and throws KDBizException when it lists no
	 * source bills; if every source is skipped below, an empty array is returned.
	 */
	public Input[] createInputs() {
		RebateScheme rebateScheme = RebateScheme.getRebateScheme(getCtx().getRebateTaskInfo().getRebateSchemeId());
		List<DynamicObject> schemeDataSources = rebateScheme.getSourceBills();

		if (schemeDataSources == null || schemeDataSources.size() == 0) {
			throw new KDBizException("返利方案没有设置源单信息");
		}
		// Loads all referenced data source bills in one call and indexes them by primary key, so
		// the loop looks each one up instead of querying per source.
		Object[] dataSourcePks = schemeDataSources.stream().map(v -> v.getLong("rebatesource_id")).toArray();
		DynamicObject[] dataSources = RebateDataSourceServiceHelper.getDataSources(dataSourcePks);
		Map<Long, DynamicObject> dataSourceMap = Arrays.stream(dataSources)
				.collect(Collectors.toMap(v -> (Long) v.getPkValue(), v -> v));

		List<Input> inputs = new ArrayList<>(schemeDataSources.size());
		for (DynamicObject schemeDataSource : schemeDataSources) {

			// 找不到源单数据时直接忽略
			DynamicObject dataSourceBill = dataSourceMap.get(schemeDataSource.getLong("rebatesource_Id"));
			if (dataSourceBill == null) {
				continue;
			}
			RebateDataSource rebateDataSource = new RebateDataSource(dataSourceBill);
			DynamicObjectCollection properties = rebateDataSource.getDataSourceBotpProperties();
			// A data source without field mappings can't build a select list, so it contributes no
			// input.
			if (properties == null || properties.isEmpty()) {
				continue;
			}
			String sourceEntityId = rebateDataSource.getSourceBillEntityId();
			MainEntityType sourceEntityType = EntityUtil.getMainEntityType(sourceEntityId);
			StringBuilder selectFields = new StringBuilder(50);

			// 获取所有平字段key
			Map<String, IDataEntityProperty> sourceEntityAllFields = sourceEntityType.getAllFields();
			for (DynamicObject property : properties) {

				String originalSourcePropertyId = rebateDataSource.getBotpSourcePropertyId(property);

				// 如果是基础资料取主数据的id
				originalSourcePropertyId = getMasterPropIfIsBasedata(sourceEntityAllFields, originalSourcePropertyId);
				// Expands the source field to its full column id; when this yields null the
				// mapping is left out of the select list.
				String sourcePropertyId = EntityUtil.getColFullId(sourceEntityType, originalSourcePropertyId);
				if (sourcePropertyId == null) {
					continue;
				}
				String rebateModelPropertyId = rebateDataSource.getBotpRebateModelPropertyId(property);
				// Each mapping becomes an aliased column, e.g. a source column billentry.qty
				// mapped to model field qty gives "billentry.qty as qty,", so rows carry the
				// rebate model's keys.
				selectFields.append(sourcePropertyId).append(" as ").append(rebateModelPropertyId).append(",");
			}
			// Removes the trailing comma left by the last appended column.
			selectFields.deleteCharAt(selectFields.length() - 1);
			logger.info("rebate,input's selectFields:" + selectFields);

			StringBuilder moreDefaultSelectBuilder = new StringBuilder(10);
			// The row meta is built from the entity columns alone; the constant columns it adds
			// are written into moreDefaultSelectBuilder and appended afterwards in the same order
			// as their fields, so the select list and the meta line up.
			RowMeta rowMeta = createRowMeta(sourceEntityId, selectFields, moreDefaultSelectBuilder);
			selectFields = selectFields.append(moreDefaultSelectBuilder);
			// The input name includes the source entity id, so each source entity gets a
			// distinctly named input.
			OrmInput ormInput = new OrmInput("msrcs_rebate_input" + sourceEntityId, sourceEntityId,
					selectFields.toString(), getQFilter(rebateDataSource, schemeDataSource), rowMeta);

			inputs.add(ormInput);
		}

		return inputs.toArray(new Input[inputs.size()]);
	}

	/**
	 * 如果字段是基础资料，同时取基础资料的名称
	 * 
	 * @param rebateModelMainEntityType 指标界面的实体
	 * @param sourceEntityType          源单元素
	 * @param rebateModelPropertyId     指标界面的字段
	 * @param originalSourcePropertyId  源单属性关联的源单数字段
	 * @param sourcePropertyId          源单属性完备字段
	 * @param selectFields              新增的字段
	 */
	@SuppressWarnings("unused")
	private void addBasedataDisplayProp(MainEntityType rebateModelMainEntityType, MainEntityType sourceEntityType,
			String rebateModelPropertyId, String originalSourcePropertyId, String sourcePropertyId,
			StringBuilder selectFields) {

		IDataEntityProperty rebateModelField = rebateModelMainEntityType.getAllFields().get(rebateModelPropertyId);
		if (rebateModelField instanceof BasedataProp) {
			IDataEntityProperty sourceField = sourceEntityType.getAllFields().get(originalSourcePropertyId);
			if (sourceField instanceof BasedataProp) {
				selectFields.append(sourcePropertyId).append(".")
						.append(((BasedataProp) sourceField).getDisplayProp()).append(" as ")
						.append(rebateModelPropertyId).append("__name").append(",");
			}
		}
	}

	/**
	 * 构造rowMeta
	 * 
	 * @param sourceEntityId
	 * @param selectFields
	 * @param moreSelectFieldBuilder
	 * @return
	 */
	private RowMeta createRowMeta(String sourceEntityId, StringBuilder selectFields,
			StringBuilder moreSelectFieldBuilder) {

		// Asks the ORM for the field types of the real source columns selected so far.
		RowMeta oldRowMeta = ORM.create().createRowMeta(sourceEntityId, selectFields.toString());
		List<Field> fieldList = Arrays.stream(oldRowMeta.getFields()).collect(Collectors.toList());

		List<String> moreFieldKeyList = new ArrayList<>();
		// Collects every variable the calculation formula and the factor engine use, plus the
		// result and group-number keys; none of these are source fields, so each becomes an extra
		// column.
		CalcFormula calcFormula = CalcFormula.init((getCtx().getRebateTaskInfo().getJudgeBasisId()),
				getCtx().getRebateTaskInfo().getRebateCalcFormulaId());
		moreFieldKeyList.addAll(calcFormula.getAllVars());
		moreFieldKeyList.addAll(getCtx().getRebateTaskInfo().getFactorEngine().getVars());
		moreFieldKeyList.add(CustomField.getResultKey());
		moreFieldKeyList.add(CustomField.getGroupNoKey());
		// 去除重复的变量
		moreFieldKeyList = moreFieldKeyList.stream().distinct().collect(Collectors.toList());

		// Each variable gets a BigDecimal field named by CustomField.getKey and a matching ", 0 as
		// key" select item, e.g. variables price and qty plus the two fixed keys add four
		// zero-valued columns after the source columns.
		for (String moreFieldKey : moreFieldKeyList) {
			String customKey = CustomField.getKey(moreFieldKey);
			fieldList.add(new Field(customKey, DataType.BigDecimalType));
			moreSelectFieldBuilder.append(", 0 as ").append(customKey);
		}

		return new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
	}

	/**
	 * 构造源单查询条件
	 *
	 * @param rebateDataSource
	 * @param schemeDataSource
	 */
	private QFilter[] getQFilter(RebateDataSource rebateDataSource, DynamicObject schemeDataSource) {
		String rebateObjectField = getCtx().getRebateTaskInfo().getRebateObjectFieldId();
		Map<String, String> botpPropertiesMap = rebateDataSource.getDataSourceBotpPropertyMap();
		// Only the keys of the rebate object map are used; each must parse as a long, or
		// Long.parseLong throws NumberFormatException.
		List<Long> rebateObjectIds = getCtx().getRebateTaskInfo().getRebateObjectIds().entrySet().stream()
				.map(v -> Long.parseLong(v.getKey())).collect(Collectors.toList());
		// The rebate object field is translated to the source bill's field through the BOTP map
		// and switched to its master id if it is controlled basedata, then matched with in against
		// the ids.
		String rebateObjectFieldKey = getMasterPropIfIsBasedata(
				MetadataServiceHelper.getDataEntityType(rebateDataSource.getSourceBillEntityId()).getAllFields(),
				botpPropertiesMap.get(rebateObjectField));
		QFilter qfilter = new QFilter(rebateObjectFieldKey, "in", rebateObjectIds);

		// The rewrite below renames properties in place, so it works on copy() rather than on the
		// task's condition, which is read again for every data source.
		QFilter mainFilter = getCtx().getRebateTaskInfo().getCondition() != null
				? getCtx().getRebateTaskInfo().getCondition().copy()
				: null;
		if (mainFilter != null) {
			replaceAllQfilter(mainFilter, botpPropertiesMap);
			qfilter.and(mainFilter);
		}
		logger.info("rebate,input pre qfilter:" + (getCtx().getKpi().getGroupCondition() != null
				? getCtx().getKpi().getGroupCondition().toString()
				: ""));
		// The KPI group condition, when present, is likewise copied, renamed to source fields and
		// ANDed.
		if (getCtx().getKpi().getGroupCondition() != null) {
			QFilter groupNoFilter = getCtx().getKpi().getGroupCondition().copy();
			replaceAllQfilter(groupNoFilter, botpPropertiesMap);

			qfilter.and(groupNoFilter);

		}
		logger.info("rebate,input qfilter:" + qfilter.toString());

		// 源单的过滤条件
		String qFilterStr = schemeDataSource.getString("qfitlerstr_tag");
		// The scheme's saved source filter is a CRCondition in JSON; it is built against the
		// source entity's metadata, so its field names are already source names and need no
		// renaming.
		if (StringUtils.isNotEmpty(qFilterStr)) {
			CRCondition condition = (CRCondition) SerializationUtils.fromJsonString(qFilterStr, CRCondition.class);
			FilterBuilder filterBuilder = new FilterBuilder(
					MetadataServiceHelper.getDataEntityType(rebateDataSource.getSourceBillEntityId()),
					condition.getFilterCondition());
			filterBuilder.buildFilter();
			QFilter dataSourceFilter = filterBuilder.getQFilter();
			if (dataSourceFilter != null) {
				qfilter.and(dataSourceFilter);
			}
		}
		// All conditions have been ANDed into this one filter before it is returned as an array.
		return qfilter.toArray();
	}

	/**
	 * 替换整个qfitler
	 * 
	 * @param qfilter
	 * @param botpPropertiesMap
	 */
	private void replaceAllQfilter(QFilter qfilter, Map<String, String> botpPropertiesMap) {
		// Renames the top filter's own property, then that of each nest returned by
		// getNests(false).
		_replaceAllQfilter(qfilter, botpPropertiesMap);
		for (QFilter.QFilterNest qFilterNest : qfilter.getNests(false)) {
			_replaceAllQfilter(qFilterNest.getFilter(), botpPropertiesMap);
		}
	}

	// 此处只替换qfilter本身的属性，多层嵌套暂不支持
	private void _replaceAllQfilter(QFilter qfilter, Map<String, String> botpPropertiesMap) {
		String qfilterProperty = qfilter.getProperty();
		String childProperty = "";
		// Only the part before the first dot is looked up and the rest is kept, e.g. customer.name
		// with customer mapped to billcustomer becomes billcustomer.name; a property with no
		// mapping stays unchanged.
		if (qfilterProperty.contains(".")) {
			childProperty = qfilterProperty.substring(qfilterProperty.indexOf("."));
			qfilterProperty = qfilterProperty.split("\\.")[0];
		}

		String destProperty = botpPropertiesMap.get(qfilterProperty);
		if (StringUtil.isNotEmpty(destProperty)) {
			qfilter.__setProperty(destProperty + childProperty);
		}
	}

	/**
	 * 如果是受控的基础资料，返回取主数据id的字段key
	 * 
	 * @param sourceEntityAllFields
	 * @param fieldKey
	 * @return
	 */
	private String getMasterPropIfIsBasedata(Map<String, IDataEntityProperty> sourceEntityAllFields, String fieldKey) {
		// Returns fieldKey unchanged unless it names a basedata field whose base entity is under
		// basedata control and has a master id property; then it returns fieldKey, a dot and that
		// property name.
		IDataEntityProperty dataEntityProperty = sourceEntityAllFields.get(fieldKey);
		if (dataEntityProperty == null || !(dataEntityProperty instanceof BasedataProp)) {
			return fieldKey;
		}

		String baseEntityId = ((BasedataProp) dataEntityProperty).getBaseEntityId();
		if (!BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId)) {
			return fieldKey;
		}
		String masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);

		if (!StringUtils.isEmpty(masterIdProp)) {
			return fieldKey + "." + masterIdProp;
		}
		return fieldKey;
	}

}
