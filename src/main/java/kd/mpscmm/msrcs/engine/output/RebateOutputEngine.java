/*
 * Builds or updates one output bill of the configured target form from the calculation result rows
 * of a single rebate object, then saves it through the platform "save" operation. The constructor
 * loads the output rule and the source rebate target bill. Callers must pass the result rows
 * through setCalcResultObjects before out(), because handleNoData and groupAndSum read them. out()
 * runs these steps in order: choose the plugin, find or create the bill, handle the no-data case,
 * map the head, group and sum the rows into entries (with optional tail calculation), run the
 * plugin hooks, then save. The steps share mainDataObject, srcRebateTargetObject, and rowMeta,
 * whose field indexes address every Object[] result row.
 */
package kd.mpscmm.msrcs.engine.output;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.business.RebateOutputServiceHelper;
import kd.mpscmm.msrcs.common.constant.RebateOutputConst;
import kd.mpscmm.msrcs.common.model.CalcFormula;
import kd.mpscmm.msrcs.common.model.CustomField;
import kd.mpscmm.msrcs.common.model.PolicyParser;
import kd.mpscmm.msrcs.common.model.RebateOutput;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.common.util.FilterConditionUtil;
import kd.mpscmm.msrcs.common.util.QueryUtil;
import kd.mpscmm.msrcs.engine.common.TailEngine;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;
import kd.mpscmm.msrcs.engine.exception.RebateBizException;
import kd.mpscmm.msrcs.engine.logger.RebateSubTaskLogger;
import kd.mpscmm.msrcs.engine.output.basedata.BasedataConvert;
import kd.mpscmm.msrcs.engine.output.ext.DefaultConvertPlugin;
import kd.mpscmm.msrcs.engine.output.obj.Continue;
import kd.mpscmm.msrcs.engine.output.obj.GroupCounter;
import kd.mpscmm.msrcs.engine.output.obj.Grouper;
import kd.mpscmm.msrcs.engine.output.obj.TargetQueryResult;
import kd.mpscmm.msrcs.engine.output.sdk.AbstractConvertPlugin;
import kd.mpscmm.msrcs.engine.output.sdk.ConvertArgs;
import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;
import kd.sdk.mpscmm.msrcs.formula.TotalAmount;

/**
 *
 * 返利单据输出引擎
 *
 */
public class RebateOutputEngine {

	/**
	 * Technical log. Per-task progress and failures go to subTaskLogger instead.
	 */
	private static Log logger = LogFactory.getLog(RebateOutputEngine.class);

	private RebateTaskInfo taskInfo;
	/**
	 * Key used to look up the rebate target id in taskInfo.getRebateObjectIds() through its
	 * toString form. When it is null, _out stops with a business error.
	 */
	private Object rebateObjectPkValue;
	/**
	 * One Object[] per algorithm result row. Columns are located by name through rowMeta, so both
	 * must come from the same query.
	 */
	private List<Object[]> calcResultObjects;
	private RebateOutput rebateOutputRuleObject;
	/**
	 * Bill number of the source rebate target, used only in log text. It is an empty string when
	 * that bill could not be loaded.
	 */
	private String rebateTargetBillno;
	// 输出报表数据对象
	private DynamicObject mainDataObject;
	// 源返利目标单据
	private DynamicObject srcRebateTargetObject;
	// 返回列信息
	private RowMeta rowMeta;
	// 返利计算公式
	private CalcFormula calcFormula;
	// 子任务日志
	private RebateSubTaskLogger subTaskLogger;

	/**
	 * 输出单据生成
	 * */
	public RebateOutputEngine(RebateTaskInfo taskInfo, Object rebateObjectPkValue, RowMeta rowMeta) {
		// calcFormula and subTaskLogger are assigned before init() because init reports its
		// failures through subTaskLogger.
		this.taskInfo = taskInfo;
		this.rebateObjectPkValue = rebateObjectPkValue;
		this.rowMeta = rowMeta;
		this.calcFormula = CalcFormula.init(taskInfo.getJudgeBasisId(),taskInfo.getRebateCalcFormulaId());
		this.subTaskLogger = RebateSubTaskLogger.getLogger(taskInfo,rowMeta,rebateObjectPkValue); //输出日志
		init();
	}

	/**
	 * Failures are logged with code "C" and swallowed, so construction always succeeds. A failed
	 * init leaves srcRebateTargetObject null, and _out then rejects the engine with "返利目标为空"
	 * before touching the rule.
	 */
	private void init() {
		try {
			_init();
		} catch (RebateBizException e) {
			logger.error(e.getMessage(), e);
			subTaskLogger.log("C", e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			subTaskLogger.log("C", e);
		}
	}

	private void _init() {
		// The output rule is loaded even when there is no rebate object, so getters that read the
		// rule work after a partial init.
		rebateOutputRuleObject = new RebateOutput(RebateOutputServiceHelper.getTargetInfo(taskInfo.getRebateSchemeId()));
		if (rebateObjectPkValue == null) {
			return;
		}
		// No entry for this rebate object means there is no target bill, and the method stops with
		// srcRebateTargetObject still null.
		Object rebateTargetId = taskInfo.getRebateObjectIds().get(rebateObjectPkValue.toString());
		if (rebateTargetId == null) {
			return;
		}

		//根据返利目标id加载源返利目标单据
		srcRebateTargetObject = BusinessDataServiceHelper.loadSingle(rebateTargetId, this.rebateOutputRuleObject.getSrcPolicyTargetFormId());
		// loadSingle may give null. The bill number then falls back to "" and _out later raises
		// the missing-target error.
		this.rebateTargetBillno = srcRebateTargetObject != null ? srcRebateTargetObject.getString("billno") : "";
		// This runs inside the constructor, before setCalcResultObjects can be called, so the
		// logged result count is 0 here.
		logger.info(String.format("rebateConvert: rebateObjectId: %s, rebateTarget:%s, result:%s",
			rebateObjectPkValue,
			rebateTargetBillno,
			getCalcResultObjects() != null ? getCalcResultObjects().size() : 0));
	}


	/**
	 * 输出生成单据
	 * */
	public final OperationResult out() {
		// Returns null both when _out throws (logged with "C") and when _out stops early. Code "Z"
		// with "完成" is logged whenever _out returns without throwing, including those early null
		// returns.
		try {
			OperationResult result =  _out();
			subTaskLogger.log("Z","完成");
			return result;
		} catch (RebateBizException e) {
			logger.error(e.getMessage(), e);
			subTaskLogger.log("C", e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			subTaskLogger.log("C", e);
		}
		return null;
	}

	/**
	 * Public, but it bypasses the logging and exception wrapper of out(). Errors thrown here
	 * propagate to the caller.
	 */
	public final OperationResult _out() {
		//检查返利对象
		if (rebateObjectPkValue == null) {
			throw new RebateBizException("返利对象为空");
		}
		logger.info("rebateConvert: rebateObjectId:" + rebateObjectPkValue);

		//检查返利目标
		if (srcRebateTargetObject == null) {
			throw new RebateBizException("返利目标为空");
		}

		//加载生成单据逻辑插件
		AbstractConvertPlugin pluginProxy = getPlugin();
		// Shared stop flag. Each step may set it to false to end conversion without an error, and
		// _out then returns null.
		Continue isContinue = new Continue();

		// 获取返利单据，不存在时新建
		mainDataObject = getOrCreateBillInfo(isContinue);
		// False only when a bill matching the unique fields exists but is excluded by the output
		// filter scheme.
		if (!isContinue.isContinue()) {
			return null;
		}

		// 无数据处理
		handleNoData(isContinue);
		// getOrCreateBillInfo must run first, since handleNoData reads the primary key of
		// mainDataObject to decide whether to delete.
		if (!isContinue.isContinue()) {
			return null;
		}

		// 表头赋值
		convertBillHead();
		// The head mapping of convertBillHead is applied before BasedataConvert works on the same
		// object. convertSourceData then runs ahead of the entry grouping.
		BasedataConvert basedataConvert = new BasedataConvert(rebateOutputRuleObject, mainDataObject);
		basedataConvert.convertHead();

		//表体赋值
		basedataConvert.convertSourceData(rowMeta,getCalcResultObjects());
		convertBillEntry();

		//生成单据后插件
		pluginProxy.afterConvert(mainDataObject);

		// Re-queries with the unique-field filters only, without the filter scheme. The result is
		// null when no unique fields are configured, and the plugin compares the freshly built
		// bill against it.
		DynamicObject existDataObject = getExistBill();
		ConvertArgs convertArgs = new ConvertArgs();
		//与已存在单据比较插件
		pluginProxy.compareBill(mainDataObject,  existDataObject, convertArgs);
		// The plugin can cancel here, after all values have been built, in which case nothing is
		// saved.
		if(convertArgs.isCancel()){
			return null;
		}

		//保存前插件
		pluginProxy.beforeSave(mainDataObject);

		//保存单据
		OperationResult operationResult = OperationServiceHelper.executeOperate("save", rebateOutputRuleObject.getOutTargetFormId(),
				new DynamicObject[] { mainDataObject }, OperateOption.create());
		// The result is logged whether or not the save succeeded. The caller receives the full
		// OperationResult to inspect.
		logResult(operationResult, this.rebateTargetBillno, this.rebateObjectPkValue);
		return operationResult;
	}


	/**
	 * 加载已存在单据，不存在时创建新单据
	 * */
	private DynamicObject getOrCreateBillInfo(Continue isContinue) {
		// Three outcomes. A matching bill that also passes the filter scheme is reused and
		// updated. A bill that matches the unique fields but fails the filter scheme stops the
		// run. No match at all gives a new empty bill.
		TargetQueryResult targetQueryResult = getTargetQueryResult();
		if (targetQueryResult.isExist()) {
			DynamicObject dataObject = targetQueryResult.getResult();
			if(dataObject != null){
				return dataObject;
			}
			isContinue.setContinue(false);
			return null;
		}
		return buildDynamicObject();
	}

	/**
	 * 根据生成单据唯一性配置的校验字段查询已存在单据
	 * */
	private TargetQueryResult getTargetQueryResult() {
		// With no unique fields configured, the filter list is empty, so every run creates a new
		// bill.
		List<QFilter> existBillFilters = getQueryExistBillQfilter();
		String entityName = rebateOutputRuleObject.getOutTargetFormId();
		if (!CollectionUtils.isEmpty(existBillFilters)) {
			// The existence test uses the unique fields alone. The filter scheme is added only for
			// the load below, so the load can return null although the bill exists.
			boolean isExistBill = QueryServiceHelper.exists(entityName,existBillFilters.stream().toArray(QFilter[]::new));
			if (isExistBill) {
				QFilter extendQFilter = getRebateModelOutputFilterScheme();
				if (extendQFilter != null) {
					existBillFilters.add(extendQFilter);
				}
				DynamicObject result = QueryUtil.loadSingle(entityName, existBillFilters.stream().toArray(QFilter[]::new));
				return new TargetQueryResult(isExistBill, result);
			}
		}
		return new TargetQueryResult(false, null);
	}

	/**
	 * 将输出对象的过滤方案转换成过滤条件
	 * */
	private QFilter getRebateModelOutputFilterScheme() {
		// Null when the rule, the target form id, or the stored filter scheme is missing, in which
		// case no extra filter applies.
		QFilter qFilter = null;
		if (rebateOutputRuleObject != null) {
			String dataEntityType = rebateOutputRuleObject.getOutTargetFormId();
			String filter = rebateOutputRuleObject.getRebateOutputObject().getString("filterscheme");
			if (StringUtils.isNotEmpty(dataEntityType) && StringUtils.isNotEmpty(filter)) {
				qFilter = FilterConditionUtil.translateInfoSqlFilter(dataEntityType, filter);
			}
		}
		return qFilter;
	}

	/**
	 * 构建查询已存在单据的过滤条件
	 * */
	private List<QFilter> getQueryExistBillQfilter() {
		// Builds one equality filter per unique-field mapping, comparing target field "tid" with
		// the head value computed from its mapping.
		List<DynamicObject> uniqueFieldBotpProperties = rebateOutputRuleObject.getBillUniqueBotpProperties();
		if (!CollectionUtils.isEmpty(uniqueFieldBotpProperties)) {
			List<QFilter> qFilterList = new ArrayList<>(uniqueFieldBotpProperties.size());
			Continue isContinue = new Continue();
			for (DynamicObject uniqueFieldBotpProperty : uniqueFieldBotpProperties) {
				String fieldKey = uniqueFieldBotpProperty.getString("tid");
				// The Continue flag set by getHeadValue is not checked here. A value that cannot
				// be resolved is compared as null.
				Object value = getHeadValue(uniqueFieldBotpProperty, isContinue);
				qFilterList.add(new QFilter(fieldKey, "=",value));
			}
			return qFilterList;
		}
		return new ArrayList<>(0);
	}

	/**
	 * 获取已存在单据
	 */
	private DynamicObject getExistBill() {
		// The same unique-field filters as in getTargetQueryResult, without the filter-scheme
		// condition.
		List<QFilter> existBillFilters = getQueryExistBillQfilter();
		if (!CollectionUtils.isEmpty(existBillFilters)) {
			String entityName = rebateOutputRuleObject.getOutTargetFormId();
			return QueryUtil.loadSingle(entityName,existBillFilters.stream().toArray(QFilter[]::new));
		}
		return null;
	}

	/**
	 * 获取生成单据插件
	 * */
	private AbstractConvertPlugin getPlugin() {
		// A configured plugin is a type name instantiated through TypesContainer and cast to
		// AbstractConvertPlugin. Without one, DefaultConvertPlugin supplies the hooks.
		String plugin = rebateOutputRuleObject.getRebateOutputObject().getString("plugin");
		AbstractConvertPlugin pluginProxy = null;
		if (StringUtil.isNotEmpty(plugin)) {
			pluginProxy = (AbstractConvertPlugin) TypesContainer.createInstance(plugin);
		} else {
			pluginProxy = new DefaultConvertPlugin();
		}
		return pluginProxy;
	}

	/**
	 * 创建单据
	 * */
	private DynamicObject buildDynamicObject() {
		// The new object has no saved key yet. handleNoData and isCanUpdate use this to tell new
		// bills from existing ones.
		String targetFormId = rebateOutputRuleObject.getOutTargetFormId();
		return BusinessDataServiceHelper.newDynamicObject(targetFormId);
	}

	/**
	 * 无数据处理
	 * */
	private void handleNoData(Continue isContinue) {
		// Rows must already be set: size() is read directly on the result list.
		String noDataType = getNoDataType();
		boolean hasNoData = getCalcResultObjects().size() == 0;
		// Only mode "a" (also the default) reacts to empty results. Other modes go on and save a
		// bill whose entries lose all unmatched rows. Example: nodatamodel empty, which becomes
		// "a"; 0 rows; existing bill with id 1001. The bill is deleted and _out returns null.
		if (noDataType.equalsIgnoreCase("a") && hasNoData) {
			isContinue.setContinue(false);
			// A key above 0 means the bill was loaded from storage, so only saved bills are
			// deleted. A new bill is simply dropped.
			if ((Long) mainDataObject.getPkValue() > 0) {
				OperationServiceHelper.executeOperate("delete", rebateOutputRuleObject.getOutTargetFormId(),
						new DynamicObject[] { mainDataObject }, OperateOption.create());
			}
		}
	}

	/**
	 * 设置表头值
	 * */
	private void convertBillHead() {
		// Covers head fields only. Mappings whose target field is unknown or belongs to an entry
		// are skipped here and handled in convertBillEntry.
		if (mainDataObject != null) {
			// 表头赋值
			MainEntityType billEntity = EntityUtil.getMainEntityType(rebateOutputRuleObject.getOutTargetFormId());
			Map<String, IDataEntityProperty> allOutputTargetFields = billEntity.getAllFields();
			DynamicObjectCollection botpProperties = rebateOutputRuleObject.getBotpCollection();
			for (DynamicObject botpProperty : botpProperties) {
				if (botpProperty == null || !isCanUpdate(botpProperty, mainDataObject)) {
					continue;
				}
				String tid = botpProperty.getString("tid");
				if (allOutputTargetFields.get(tid) == null) {
					continue;
				}
				if (allOutputTargetFields.get(tid).getParent() instanceof EntryType) {
					continue;
				}
				DynamicProperty dynamicProperty = mainDataObject.getDynamicObjectType().getProperty(tid);
				String valueType = botpProperty.getString("valuetype");
				if (dynamicProperty == null || StringUtil.isEmpty(valueType)) {
					continue;
				}
				Continue isContinue = new Continue();
				Object value = getHeadValue(botpProperty, isContinue);
				if (!isContinue.isContinue()) {
					continue;
				}
				// A basedata field given a plain id is written through its "_id" property. A
				// loaded DynamicObject is assigned directly.
				if (dynamicProperty instanceof BasedataProp && !(value instanceof DynamicObject)) {
					mainDataObject.set(tid + "_id", value);
				} else {
					mainDataObject.set(tid, value);
				}
			}

			// 设置创建人为当前用户
			if (mainDataObject.getDataEntityType().getProperties().get("creator") != null) {
				// The creator is overwritten with the current user on every run, including updates
				// of an existing bill.
				mainDataObject.set("creator_Id", RequestContext.get().getCurrUserId());
			}
		}
	}

	/**
	 * 判断是否可以赋值，是否已经存在
	 * */
	private boolean isCanUpdate(DynamicObject botpProperty, DynamicObject dyObj) {
		// Null arguments allow the update. Only the only-new update type can refuse.
		boolean result = true;
		if (botpProperty == null || dyObj == null) {
			return result;
		}
		String updateType = botpProperty.getString("updatetype");
		if (StringUtils.isNotEmpty(updateType) && RebateOutputConst.UPDATETYPE_ONLYNEW.equals(updateType)) {
			// For only-new fields, the value is written while the object has no key or id 0. An
			// existing bill or entry row keeps its stored value.
			result = dyObj.getPkValue() == null || dyObj.getLong("id") == 0;
		}
		return result;
	}

	/**
	 * 获取表头字段值
	 * */
	private Object getHeadValue(DynamicObject botpProperty, Continue isContinue) {
		// Returns null with the flag cleared when the mapping has no value type, no source field,
		// or an empty expression. Callers then skip the field.
		String valueType = botpProperty.getString("valuetype");
		if (StringUtil.isEmpty(valueType)) {
			isContinue.setContinue(false);
			return null;
		}
		String sourceFieldType = botpProperty.getString("sourcefieldtype");
		Object value = null;
		if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_SOURCEFIELD)) {
			String sid = botpProperty.getString("sid");
			if (StringUtil.isEmpty(sid)) {
				isContinue.setContinue(false);
				return null;
			}
			// Only policy-target sources are read for the head. Other source kinds give null while
			// the flag stays true, so the head field is set to null.
			if (sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_POCLIYTARGET)) {
				value = getSrcRebateTargetValue(sid);
			}
		} else if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_CONSTR)) {
			// The constant is taken with get(), keeping the stored type. The entry variant reads
			// it as a String.
			value = botpProperty.get("fieldformula");
		} else if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_EXPRESSION)) {
			String formulaStr = botpProperty.getString("fieldformula");
			if (StringUtil.isEmpty(formulaStr)) {
				isContinue.setContinue(false);
				return null;
			}
			CRFormula formula = (CRFormula) SerializationUtils.fromJsonString(formulaStr, CRFormula.class);
			// The expression is evaluated without any row values passed in, so it gives the same
			// result for every bill.
			value = FormulaEngine.execExcelFormula(formula.getExpression());
		}
		return value;
	}

	/**
	 * 表体数据赋值
	 */
	private void convertBillEntry() {
		//对算法数据按照输出对象唯一定义分组
		GroupCounter groupCounter = groupAndSum();

		// 分录字段映射
		Map<String, List<DynamicObject>> entryBotpPropertiesMap = getEntryBotpProperties();

		// 唯一字段
		List<DynamicObject> rowUniqueFields = rebateOutputRuleObject.getRowUniqueField();
		// 唯一字段求和
		List<DynamicObject> rowUniqueSumFields = rebateOutputRuleObject.getRowUniqueSumField();
		// Handles one entry of the target bill per map key, using only the mappings whose target
		// fields belong to that entry. groupCounter is shared by all entries.
		for (Map.Entry<String, List<DynamicObject>> entryBotpProperty : entryBotpPropertiesMap.entrySet()) {
			String entrykey = entryBotpProperty.getKey();

			//目标单据的分录字段
			DynamicObjectCollection historyRowCollection = mainDataObject.getDynamicObjectCollection(entrykey);
			List<Integer> noExistRowIndexes = new ArrayList<Integer>();
			DynamicObjectType historyRowDynamicObjectType = historyRowCollection.getDynamicObjectType();
			//检查已经存在的记录 ,删除多余的记录
			for (int i = 0; i < historyRowCollection.size(); i++) {
				DynamicObject historyRowData = historyRowCollection.get(i);
				//从已存在的历史账单中找到这行
				String groupKey = getOutputTargetRowUniqueKey(historyRowData, rowUniqueFields);
				Grouper group = groupCounter.getGrouper(groupKey);
				// A matched row is refreshed from the first result row of its group, plus the
				// group's sums and calculated result.
				if(group != null){
					//更新历史分录
					setRowData(historyRowData, historyRowDynamicObjectType,
						calcResultObjects.get(group.getRowDataIndex().get(0)),
						entryBotpProperty.getValue());

					//填充聚合列的值
					setSumData(historyRowData,group,rowUniqueSumFields);

					// Recording the key keeps this group out of getNewRows, so no duplicate row is
					// added for it.
					groupCounter.addExistHistoryKey(groupKey);
				}else{
					noExistRowIndexes.add(i);
				}
			}
			//需要删除的历史分录,从后往前删除
			noExistRowIndexes = noExistRowIndexes.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
			// Indexes are sorted descending so each removal leaves the remaining indexes valid.
			// Example: rows 1 and 3 are removed as 3 then 1. Ascending order would shift row 3 to
			// index 2 and remove the wrong row.
			for (Integer rowIndex : noExistRowIndexes) {
				historyRowCollection.remove(rowIndex.intValue());
			}

			//计算需要新建的分录
			Map<String, Grouper> newRowsGrouper = groupCounter.getNewRows();
			// One new entry row per group that no existing row claimed. Its values come from the
			// group's first result row.
			for (Map.Entry<String, Grouper> newRowGrouper : newRowsGrouper.entrySet()) {
				DynamicObject newRowData = historyRowCollection.addNew();
				//填充分录字段信息
				setRowData(newRowData, historyRowDynamicObjectType,
					calcResultObjects.get(newRowGrouper.getValue().getRowDataIndex().get(0)),
					entryBotpProperty.getValue());
				//填充聚合列的值
				setSumData(newRowData,newRowGrouper.getValue(),rowUniqueSumFields);
			}
			// Loads the referenced basedata for fields written through "_id", for the whole entry.
			// convertSelfField then runs once per entry key and each time walks every entry it
			// maps.
			BusinessDataServiceHelper.loadRefence(historyRowCollection.toArray(new DynamicObject[historyRowCollection.size()]), historyRowDynamicObjectType);

			//来源表体字段处理
			convertSelfField();
		}
	}

	/**
	 * 对分录设置值
	 * */
	private void setRowData(DynamicObject targetRowData, DynamicObjectType targetRowDataType, Object[] srcCalcResult, List<DynamicObject> rowBotpProperties) {
		// Entry basedata fields are always written through "_id", unlike the head, which assigns
		// loaded objects directly.
		for (DynamicObject botpRowData : rowBotpProperties) {
			if (botpRowData == null || targetRowData == null || !isCanUpdate(botpRowData, targetRowData)) {
				continue;
			}
			Continue isContinue = new Continue();
			Object value = getResultRowValue(botpRowData, srcCalcResult, isContinue);
			if (!isContinue.isContinue()) {
				continue;
			}
			String tid = botpRowData.getString("tid");
			DynamicProperty dynamicProperty = targetRowDataType.getProperty(tid);
			if (dynamicProperty instanceof BasedataProp) {
				targetRowData.set(tid + "_id", value);
			} else {
				targetRowData.set(tid, value);
			}
		}
	}

	/**
	 * 获取分录字段值
	 * */
	private Object getResultRowValue(DynamicObject botpRowData, Object[] srcCalcResult, Continue isContinue) {
		// Returns null and clears the flag when the value type or source field is missing, or the
		// expression is empty. Callers then leave the target field untouched.
		String valueType = botpRowData.getString("valuetype");
		if (StringUtil.isEmpty(valueType)) {
			isContinue.setContinue(false);
			return null;
		}

		Object value = null;
		if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_SOURCEFIELD)) {
			String sid = botpRowData.getString("sid");
			if (!StringUtil.isNotEmpty(sid)) {
				isContinue.setContinue(false);
				return null;
			}
			String fieldKey = sid;
			String sourceFieldType = botpRowData.getString("sourcefieldtype");
			// Policy-target values come from the source bill and are the same for every row. Other
			// sources read a column of the current result row.
			if (sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_POCLIYTARGET)) {
				value = srcRebateTargetObject.get(sid);
			} else {
				if (sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_RESULT)) {
					// Result fields are stored under a derived column name. Any other source kind
					// uses sid as the column name directly.
					fieldKey = CustomField.getKey(sid);
				}
				int fieldIndex = rowMeta.getFieldIndex(fieldKey, false);
				// A column absent from rowMeta gives null while the flag stays true, so the field
				// is overwritten with null.
				if (fieldIndex >= 0) {
					value = srcCalcResult[fieldIndex];
				}
			}
		} else if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_CONSTR)) {
			value = botpRowData.getString("fieldformula");
		} else if (valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_EXPRESSION)) {
			String formulaStr = botpRowData.getString("fieldformula");
			if (StringUtil.isEmpty(formulaStr)) {
				isContinue.setContinue(false);
				return null;
			}
			CRFormula formula = (CRFormula) SerializationUtils.fromJsonString(formulaStr, CRFormula.class);
			value = FormulaEngine.execExcelFormula(formula.getExpression());
		}
		return value;
	}

	/**
	 * 自定义字段生成
	 */
	private void convertSelfField() {
		//获取自定义字段映射
		Map<String, List<DynamicObject>> groupSelfFieldByFieldTypes = groupSelfFieldByFieldType();
		//分录设置值
		for (Map.Entry<String, List<DynamicObject>> selfConvertProperties : groupSelfFieldByFieldTypes.entrySet()) {
			for (DynamicObject selfConvertProperty : selfConvertProperties.getValue()) {
				//表头特殊处理
				if (selfConvertProperties.getKey().equals("._billhead")) {
					continue;
				}
				DynamicObjectCollection entryDataObjectCollection = mainDataObject.getDynamicObjectCollection(selfConvertProperties.getKey());
				for (DynamicObject entryDataObject : entryDataObjectCollection) {
					if (selfConvertProperty != null && entryDataObject != null && isCanUpdate(selfConvertProperty, entryDataObject)) {
						// Copies another field of the same entry row. The source is read after
						// setRowData and setSumData have run, so it reflects this run's values.
						entryDataObject.set(selfConvertProperty.getString("tid"), entryDataObject.get(selfConvertProperty.getString("sid")));
					}
				}
			}
		}
	}

	/**
	 * 自定义字段映射
	 */
	private Map<String, List<DynamicObject>> groupSelfFieldByFieldType() {
		DynamicObjectCollection botpProperties = rebateOutputRuleObject.getBotpCollection();
		Map<String, IDataEntityProperty> allOutputObjectFields = getOutputObjectFields();
		Map<String, List<DynamicObject>> result = new HashMap<>();
		// Keeps only mappings whose source kind is self. Each mapping goes into its entry's group,
		// or into "._billhead" for head fields. Target fields missing from the form are dropped.
		List<DynamicObject> selfConvertProperties = botpProperties.stream().filter(v -> v.getString("sourcefieldtype").equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_SELF)).collect(Collectors.toList());
		for (DynamicObject botpProperty : selfConvertProperties) {
			String groupKey = "._billhead";
			String tid = botpProperty.getString("tid");
			IDataEntityProperty property = allOutputObjectFields.get(tid);
			if (property == null) {
				continue;
			}
			if (property.getParent() instanceof EntryType) {
				groupKey = allOutputObjectFields.get(tid).getParent().getName();
			}

			List<DynamicObject> listObjs = result.get(groupKey);
			if (listObjs == null) {
				listObjs = new ArrayList<>();
				result.put(groupKey, listObjs);
			}
			listObjs.add(botpProperty);
		}
		return result;
	}

	/**
	 * 分录转换字段
	 */
	private Map<String, List<DynamicObject>> getEntryBotpProperties() {
		// Selects mappings that either take a result, rebate-model or policy-target source field,
		// or carry a non-empty constant or expression. Of these, only fields inside an entry are
		// kept, grouped by entry name.
		Map<String, IDataEntityProperty> allTargetObjectFields = getOutputObjectFields();
		DynamicObjectCollection botpProperties = rebateOutputRuleObject.getBotpCollection();
		Map<String, List<DynamicObject>> entryMap = new HashMap<>(2);
		for (DynamicObject botpRowProperty : botpProperties) {
			String valueType = botpRowProperty.getString("valuetype");
			String sourceFieldType = botpRowProperty.getString("sourcefieldtype");

			if (StringUtil.isEmpty(valueType)) {
				continue;
			}
			boolean isResultField = RebateOutputConst.VALUETYPE_SOURCEFIELD.equalsIgnoreCase(valueType) && (sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_RESULT)
					|| sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_REBATEMODEL) || sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_POCLIYTARGET));
			boolean isConststr = (RebateOutputConst.VALUETYPE_CONSTR.equalsIgnoreCase(valueType) || RebateOutputConst.VALUETYPE_EXPRESSION.equalsIgnoreCase(valueType))
					&& StringUtil.isNotEmpty(botpRowProperty.getString("fieldformula"));
			if (!isResultField && !isConststr) {
				continue;
			}

			//分录转换映射，需要把字段按照分录分组
			IDataEntityProperty tidProperty = allTargetObjectFields.get(botpRowProperty.get("tid"));
			if (tidProperty == null) {
				continue;
			}
			if (tidProperty.getParent() instanceof EntryType) {
				List<DynamicObject> entryFieldList = entryMap.get(tidProperty.getParent().getName());
				if (entryFieldList == null) {
					entryFieldList = new ArrayList<>(10);
					entryMap.put(tidProperty.getParent().getName(), entryFieldList);
				}
				entryFieldList.add(botpRowProperty);
			}
		}
		return entryMap;
	}

	/**
	 * 输出单据由唯一性组成的列，生成key
	 */
	private String getOutputTargetRowUniqueKey(DynamicObject row, List<DynamicObject> rowUniqueFields) {
		// Appends each unique field value followed by "_". Null becomes "" and basedata objects
		// contribute their key. Example: customer 10 and a null date give "10__".
		StringBuilder key = new StringBuilder(10);
		for (DynamicObject rowUniqueField : rowUniqueFields) {
			String fieldId = rowUniqueField.getString("tid");
			Object obj = row.get(fieldId);
			String value;
			if (obj == null) {
				value = "";
			} else if (obj instanceof DynamicObject) {
				value = ((DynamicObject) obj).getPkValue().toString();
			} else {
				value = obj.toString();
			}
			key.append(value).append("_");
		}
		return key.toString();
	}

	/**
	 * 算法返回结果对象由唯一性组成的列，生成key
	 */
	private String getResultRowUniqueKey(Object[] rowData, List<DynamicObject> rowUniqueFields) {
		StringBuilder key = new StringBuilder(10);
		// Unresolved values count as "", so a missing mapping still adds its "_" separator. This
		// keeps the key length consistent with the target-side key.
		Continue isContinue = new Continue();
		for (DynamicObject rowUniqueField : rowUniqueFields) {
			Object value = getResultRowValue(rowUniqueField, rowData, isContinue);
			key.append(value != null ? value : "").append("_");
		}
		return key.toString();
	}

	/**
	 * 按照唯一性需要，对计算结果进行分类汇总（因为一张单据可能由多张算法结果数据共同计算而来）
	 *
	 * @return GroupCounter引擎运行中数据
	 */
	private GroupCounter groupAndSum() {
		// Groups result rows by the row-unique key and accumulates the sum fields. It calculates
		// one result per group, and with tail calculation it also spreads each group number's
		// total rebate.
		List<DynamicObject> rowUniqueFields = rebateOutputRuleObject.getRowUniqueField();
		List<DynamicObject> rowUniqueSumFields = rebateOutputRuleObject.getRowUniqueSumField();
		GroupCounter groupCounter = new GroupCounter();
		List<Object[]> resultObjects = getCalcResultObjects();
		Continue isContinue = new Continue();
		String resultField = rebateOutputRuleObject.getTargetResultFieldName();
		PolicyParser policyParser = new PolicyParser(getTaskInfo().getPolicyParseObject());
		AbstractCalculator calculatorPlugin = getCalcFormula().getCalculator();

		TailEngine tailEngine = null;
		if(calculatorPlugin.isEnableTailCalc()){
			// Totals per group number are computed first, because the calculator may need the full
			// amount of a group number before any single row is processed.
			tailEngine = sumTotalAmount(calculatorPlugin.getAmountVar(),policyParser);
		}

		// Column of the group number in each row. A null group number is treated as "0" here and
		// in sumTotalAmount.
		int groupNoIndex = rowMeta.getFieldIndex(CustomField.getKey(CustomField.getGroupNoKey()),false);
		//分行数据处理
		for (int i = 0; i < resultObjects.size(); i++) {
			Object[] rowData = resultObjects.get(i);
			String groupKey = getResultRowUniqueKey(rowData, rowUniqueFields);

			String groupNo = String.valueOf(rowData[groupNoIndex]==null?"0":rowData[groupNoIndex]);
			TotalAmount totalAmount  = tailEngine!=null?tailEngine.getTotalAmount(groupNo):null;
			Grouper grouper = groupCounter.getGrouper(groupKey);
			//优先扣减旧的值
			if(calculatorPlugin.isEnableTailCalc() && grouper != null){
				// When a key repeats, the result stored so far for that group is returned to the
				// total by using its negative, since the group is recalculated below. Example:
				// stored 5, new result 8. The net amount used is -5 + 8 = 8.
				BigDecimal usedAmount = grouper.getResultData()!=null?grouper.getResultData().get(resultField):null;
				if(usedAmount==null){
					usedAmount = BigDecimal.ZERO;
				}
				if(totalAmount!=null){
					totalAmount.use(usedAmount.multiply(new BigDecimal(-1)));
				}
			}

			//聚合算法的返回结果
			grouper = groupCounter.add(groupKey,i);

			//汇总求和字段
			for (DynamicObject rowUniqueSumField : rowUniqueSumFields) {
				// The shared flag is not checked. Unresolved sum values are passed on as null.
				Object value = getResultRowValue(rowUniqueSumField, rowData, isContinue);
				String field =rowUniqueSumField.getString("tid");

				String sourceFieldKey = rowUniqueSumField.getString("sid");
				//如果是聚合匹配的值，获取时取前缀为“m_”的字段
				if(rowUniqueSumField.getString("sourcefieldtype").equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_REBATEMODEL)){
					// Rebate-model sum fields are read from columns prefixed "m_".
					sourceFieldKey = "m_"+sourceFieldKey;
				}
				// The value is cast to BigDecimal, so sum fields must map to decimal columns.
				grouper.sumField(field,sourceFieldKey,(BigDecimal)value);
			}

			//映射计算公式数据
			FormulaData formulaData = policyParser.mapCalcFormDataFromAlgoRow(Arrays.asList(calculatorPlugin.getAllVar()),rowMeta,grouper,rowData,getTaskInfo().getKpiList().get(0).getLadderIdentifier());
			// Formula data is built from the accumulated group and the current row, using the
			// ladder identifier of the first KPI only.
			formulaData.setCurrency(taskInfo.getCurrency());
			BigDecimal result = BigDecimal.ZERO;
			if(calculatorPlugin.isCanCalculate(formulaData,totalAmount)){
				//算法返回结果处理
				result = calculatorPlugin.calculate(formulaData,totalAmount);
				// Recording the group key lets the tail pass find the group that used this total
				// last.
				if(totalAmount!=null){
					totalAmount.use(result,groupKey);
				}
			}

			// A row the calculator declines still sets the group's result, to zero.
			grouper.calc(resultField,result);
		}

		// The tail amount of each total is added to the result of the group whose key was recorded
		// last for it.
		if(calculatorPlugin.isEnableTailCalc() && tailEngine!=null){
			List<TotalAmount> totalAmounts = tailEngine.getAllTotalAmountList();
			for(TotalAmount totalAmount: totalAmounts){
				String groupKey = (String)totalAmount.getLastIndex();
				Grouper grouper = groupCounter.getGrouper(groupKey);
				// Adds the tail amount to that group's stored result. The group was calculated in
				// the loop above, so its result entry is present.
				grouper.calc(resultField,grouper.getResultData().get(resultField).add(totalAmount.getTailAmount()));
			}
		}

		return groupCounter;
	}

	private TailEngine sumTotalAmount(String amountVar,PolicyParser policyParser){
		// First pass: sums the amount column per group number and remembers the first row of each
		// group number. Example: group numbers 1, 1, 2 with amounts 10, 20, 5 give totals 30 and
		// 5, with first rows 0 and 2.
		List<Object[]> resultObjects = getCalcResultObjects();
		int groupNoIndex = rowMeta.getFieldIndex(CustomField.getKey(CustomField.getGroupNoKey()),false);
		String amountField = policyParser.getAlgoxField(amountVar,getTaskInfo().getKpiList().get(0).getLadderIdentifier());
		int amountFieldIndex = rowMeta.getFieldIndex(amountField,false);

		TailEngine tailEngine = new TailEngine();
		List<Integer> dataIndex = new ArrayList<>();

		int i = 0;
		for(Object[] data : resultObjects){
			String groupNo = String.valueOf(data[groupNoIndex]==null?"0":data[groupNoIndex]);
			TotalAmount totalAmount = tailEngine.getTotalAmount(groupNo);
			if(totalAmount == null){
				totalAmount = tailEngine.init(groupNo);
				dataIndex.add(i);
			}
			++i;
			// The amount column is cast to BigDecimal. The amount variable must map to a decimal
			// column.
			totalAmount.addTotalAmount((BigDecimal)data[amountFieldIndex]);
		}

		// Second pass: the total rebate for each group number is computed once, from its first
		// row, with no grouper, so per-group sums play no part.
		for(Integer index : dataIndex){
			Object[] rowData = resultObjects.get(index);
			String groupNo = String.valueOf(rowData[groupNoIndex]==null?"0":rowData[groupNoIndex]);
			TotalAmount totalAmount = tailEngine.getTotalAmount(groupNo);

			//映射计算公式数据
			AbstractCalculator calculatorPlugin = getCalcFormula().getCalculator();
			FormulaData formulaData = policyParser.mapCalcFormDataFromAlgoRow(Arrays.asList(calculatorPlugin.getAllVar()),rowMeta,null,rowData,getTaskInfo().getKpiList().get(0).getLadderIdentifier());

			//自定义总额
			BigDecimal totalRebateAmount = calculatorPlugin.calcTotalRebateAmount(formulaData,totalAmount);
			totalAmount.setTotalRebateAmount(totalRebateAmount);
		}

		return tailEngine;
	}



	/**
	 * 对单据进行聚合字段补数
	 * @param rowData 需要填补的行
     * @param grouper 行的聚合、计算数据
	 *
	 */
	private void setSumData(DynamicObject rowData,Grouper grouper,List<DynamicObject> rowUniqueSumFields){
		// Writes each non-null summed field, then the calculated result, into the entry row.
		// Only-new sum fields are skipped on rows that already have an id.
		if(rowData != null){
			//聚合算法的返回结果
			for (DynamicObject rowUniqueSumField : rowUniqueSumFields) {
				if(rowUniqueSumField == null || rowData == null || !isCanUpdate(rowUniqueSumField, rowData)) {
					continue;
				}

				String field = rowUniqueSumField.getString("tid");
				BigDecimal sumValue = grouper.getSumData().get(field);
				if(sumValue != null){
					rowData.set(field,sumValue);
				}
			}

			DynamicObject resultSettingObj = rebateOutputRuleObject.getTargetResultSettingObject();
			// The result field is taken from the target result setting's "tid" and written only
			// when the group holds a value for that key.
			String resultFieldKey = resultSettingObj.getString("tid");
			BigDecimal calcValue = grouper.getResultData().get(resultFieldKey);
			if(calcValue != null){
				rowData.set(resultFieldKey,calcValue);
			}
		}
	}

	/**
	 * 获取生成单据对象结构
	 *
	 * @return 生成单据对象结构
	 */
	private Map<String, IDataEntityProperty> getOutputObjectFields() {
		// Reads field metadata from the platform cache by target form id, including head and entry
		// fields keyed by field name.
		return EntityMetadataCache.getDataEntityType(rebateOutputRuleObject.getOutTargetFormId())
				.getAllFields();
	}

	/**
	 * 返回算法处理后的对象信息
	 *
	 * @return 返回算法处理后的对象信息
	 */
	public List<Object[]> getCalcResultObjects() {
		// Null until setCalcResultObjects is called, and must be set before out() runs.
		return calcResultObjects;
	}

	/**
	 * 设置返回算法处理后的对象信息
	 *
	 * @param calcResultObjects
	 */
	public void setCalcResultObjects(List<Object[]> calcResultObjects) {
		this.calcResultObjects = calcResultObjects;
	}


	/**
	 * 返回 输出报表数据对象
	 *
	 * @return 输出报表数据对象
	 */
	public DynamicObject getMainDataObject() {
		return mainDataObject;
	}

	/**
	 * 设置输出报表数据对象
	 *
	 * @param mainDataObject
	 */
	public void setMainDataObject(DynamicObject mainDataObject) {
		this.mainDataObject = mainDataObject;
	}

	/**
	 * 返回目标单据编码
	 *
	 * @return 目标单据编码
	 */
	public String getRebateTargetBillno() {
		return rebateTargetBillno;
	}

	private Object getSrcRebateTargetValue(String fieldName) {
		// Called only within _out, after the null check on srcRebateTargetObject.
		return srcRebateTargetObject.get(fieldName);
	}

	/**
	 * 结果日志输出
	 *
	 * @param operationResult  保存结果
	 * @param rebateTargetNumber 返利目标单据编码
	 * @param rebateObjectId   返利对象ID
	 */
	private void logResult(OperationResult operationResult, String rebateTargetNumber, Object rebateObjectId) {
		// On success, the saved bill number is taken from the key "0" of getBillNos.
		if (operationResult.isSuccess()) {
			logger.info(String.format("rebateConvert:RebateObjectId: %s, %s Convert success ,preObj:%s",
					rebateObjectId, rebateTargetNumber, operationResult.getBillNos().get("0")));
		} else {
			logger.info(String.format("rebateConvert:RebateObjectId: %s, %s Convert fail: %s",
					rebateObjectId, rebateTargetNumber, getErrorInfo(operationResult)));
		}
	}

	/**
	 * 获取错误信息
	 *
	 * @param operationResult 操作结果
	 * @return 错误信息
	 */
	private String getErrorInfo(OperationResult operationResult) {
		// Joins all error and validation messages, one per line. A successful result gives "".
		if (!operationResult.isSuccess()) {
			List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
			StringBuilder result = new StringBuilder();
			for (IOperateInfo errorInfo : errorInfos) {
				result.append(errorInfo.getMessage()).append("\n");
			}
			return result.toString();
		}
		return "";
	}

	/**
	 * 获取无数据模型
	 *
	 * @return 小写的无数据处理方式，未配置时为a（无数据时删除已存在单据）
	 */
	private String getNoDataType() {
		// Lower-cased so comparisons ignore case. An empty setting falls back to "A", which
		// handleNoData then reads as "a".
		String nodatamodel = rebateOutputRuleObject.getRebateOutputObject().getString("nodatamodel");
		return (StringUtils.isEmpty(nodatamodel) ? "A" : nodatamodel).toLowerCase();
	}

	public RebateTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public CalcFormula getCalcFormula() {
		return calcFormula;
	}
}
