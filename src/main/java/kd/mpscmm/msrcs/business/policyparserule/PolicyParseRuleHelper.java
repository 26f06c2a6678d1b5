/*
 * Matches policy targets against enabled policy parse rules and builds database filters from a
 * rule's condition entries. The three public filter builders each pass one condition type to a
 * private builder: A for the header, B for item range rows and C for condition group rows. Each
 * builder reads source values through getSourceValue, turns them into QFilters through
 * buildMatchDataEntryFilter and joins them with AND. For model columns that repeat, it gathers the
 * values into one in or not in clause instead. The assignment methods load enabled rules and turn
 * each rule's filter scheme and rebate schema into a query; the first rule that matches a target
 * claims it. The calculation import helpers resolve a target's rule and read its calentity rows
 * into maps. The only static field is the logger.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mpscmm.msrcs.common.util.DynamicObjectUtils;
import kd.mpscmm.msrcs.common.util.FilterConditionUtil;
import kd.mpscmm.msrcs.common.util.QueryUtil;

/**
 * A class with only static members; every method works on the objects and ids passed in, plus the
 * queries it runs itself.
 */
public class PolicyParseRuleHelper {

	/**
	 * 返利对象实体标识
	 */
	public static final String REBATETARGETOBJECT = "occpic_rebatetarget";
	/**
	 * 条件产品组合详情实体标识
	 */
	public static final String CONDITIONGROUPOBJECT = "ocdbd_conditongroup";
	/**
	 * Written to only when two targets resolve to the same rebate object, just before the
	 * exception is thrown.
	 */
	private static Log logger = LogFactory.getLog(PolicyParseRuleHelper.class);

	/**
	 * 构建与单据头条件匹配有关的过滤条件
	 *
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param targetDo
	 *            泛构造政策
	 * @return
	 */
	public static QFilter buildConditionMatchHeaderFilter(DynamicObject parseRuleDo, DynamicObject targetDo) {
		// A null result means there is no header condition, so callers must accept null as well as
		// a filter.
		if (parseRuleDo == null || targetDo == null) {
			return null;
		}
		// Header conditions take their values straight from the target object's own fields.
		return buildHeaderFilter(targetDo, parseRuleDo, "A");
	}

	/**
	 * 构建与条件匹配-单据体条件有关的过滤条件
	 * 
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param targetDo
	 *            泛构造政策
	 * @return
	 */
	public static QFilter buildConditionMatchItemRangeEntryFilter(DynamicObject parseRuleDo, DynamicObject targetDo) {
		if (parseRuleDo == null || targetDo == null) {
			return null;
		}
		DynamicObjectCollection itemClassEntity = targetDo.getDynamicObjectCollection("itemclassentity");
		// An empty or missing item range returns null early, because the builder reads property
		// metadata from the first row.
		if (CollectionUtils.isEmpty(itemClassEntity)) {
			return null;
		}
		// Only match entries whose conditiontype is B take part; the rows of itemclassentity
		// supply the values.
		return buildItemRangeEntryFilter(itemClassEntity, parseRuleDo, "B");
	}

	/**
	 * 构建与条件匹配-条件产品组合详情有关的过滤条件
	 * 
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param conditionGroupId
	 *            条件产品组合
	 * @return
	 */
	public static QFilter buildConditionMatchConditionGroupFilter(DynamicObject parseRuleDo, long conditionGroupId) {
		// The type is taken from a new, empty condition group object, so the load uses that
		// entity's full metadata, entries included.
		DynamicObject conditionGroupDo = BusinessDataServiceHelper.loadSingle(conditionGroupId,
				BusinessDataServiceHelper.newDynamicObject(CONDITIONGROUPOBJECT).getDynamicObjectType());
		return buildConditionMatchConditionGroupFilter(parseRuleDo, conditionGroupDo);
	}

	/**
	 * 构建与条件匹配-条件产品组合详情有关的过滤条件
	 * 
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param conditionGroupDo
	 *            条件产品组合
	 * @return
	 */
	public static QFilter buildConditionMatchConditionGroupFilter(DynamicObject parseRuleDo,
			DynamicObject conditionGroupDo) {
		if (parseRuleDo == null || conditionGroupDo == null) {
			return null;
		}
		DynamicObjectCollection conditionGroupEntryEntity = conditionGroupDo.getDynamicObjectCollection("entryentity");
		// Returns null when there are no entries, because the builder reads property metadata from
		// entry 0.
		if (CollectionUtils.isEmpty(conditionGroupEntryEntity)) {
			return null;
		}
		// Only match entries of condition type C are used, with the values coming from the group's
		// entry rows.
		return buildConditionGroupEntryFilter(conditionGroupEntryEntity, parseRuleDo, "C");
	}

	/**
	 * 查询相匹配的政策解析规则，以及那些未匹配到规则的政策目标数据
	 *
	 * @param targetDos
	 *            政策目标数据
	 * @return 政策解析规则 为key，相匹配的政策目标数据为value（拿到Map集合）
	 */
	public static Map<DynamicObject, List<DynamicObject>> getParseIdTargetDosMap(List<DynamicObject> targetDos) {
		// An empty input returns null, not an empty map.
		if (CollectionUtils.isEmpty(targetDos)) {
			return null;
		}
		// 先取到政策目标字符串id为key, 目标do为value的map
		Map<String, DynamicObject> targetIdDoMap = new HashMap<>(targetDos.size());
		// Keys are string forms of the primary keys, because matched ids come back from the query
		// through getString("id") and must look up the same key.
		for (DynamicObject targetDo : targetDos) {
			targetIdDoMap.put(String.valueOf(targetDo.getPkValue()), targetDo);
		}
		// 取到单据名称
		String targetBillName = targetDos.get(0).getDynamicObjectType().getName();
		// 单据名称做为查询过滤条件，查询出政策解析规则结果
		QFilter filter = new QFilter("policyentity", "=", targetBillName);
		// 查询条件添加： 启用状态
		filter.and("enable", "=", "1");
		// Rules are loaded as full objects for the entity named by the first target's type, so all
		// targets are expected to be of one entity type.
		DynamicObject[] parserules = QueryUtil.load("msrcs_policyparserule", filter.toArray());
		if (parserules == null || parserules.length == 0) {
			// A business exception is thrown when no enabled rule exists for this entity.
			throw new KDBizException("\u672a\u542f\u7528\u653f\u7b56\u5bf9\u8c61\u4e3a\u201c\u653f\u7b56\u76ee\u6807\u201d\u7684\u653f\u7b56\u89e3\u6790\u89c4\u5219");
		}

		// 定义存放相匹配的政策解析规则id和政策目标对象信息的数据结构
		Map<DynamicObject, List<DynamicObject>> parseDoTargetDosMap = new HashMap<>(parserules.length);
		// Rules are tried in load order, and each matched target leaves the pool. Example: targets
		// 1, 2, 3; R1 matches 1 and 3; R2 is then queried with {2} alone and matches 2; the result
		// is {R1:[1,3], R2:[2]}.
		for (DynamicObject parserule : parserules) {
			// The key set is rebuilt into a new Long set for each rule, so every query sees only
			// the targets that are still unclaimed.
			Set<String> tgtIdStrs = targetIdDoMap.keySet();
			// Stops once every target has been claimed; later rules get no entry in the map.
			if (tgtIdStrs.size() == 0) {
				break;
			}
			Set<Long> tgtIds = new HashSet<>(tgtIdStrs.size());
			for (String tgtIdStr : tgtIdStrs) {
				tgtIds.add(Long.valueOf(tgtIdStr));
			}
			// 根据政策过滤方案、返利类别，从当前政策目标集合中，再过滤出符合过滤条件的部分政策目标信息
			DynamicObjectCollection targets = getFilterMatchTargets(parserule, tgtIds);
			// A rule that matches nothing is left out of the result map.
			if (CollectionUtils.isEmpty(targets)) {
				continue;
			}
			List<DynamicObject> parseTargetDos = new ArrayList<>();
			for (DynamicObject target : targets) {
				String targetId = target.getString("id");
				DynamicObject targetDo = targetIdDoMap.get(targetId);
				// Only ids that are still in the unclaimed map are added, and each is removed
				// right away so no later rule can claim it.
				if (targetDo != null) {
					parseTargetDos.add(targetDo);
					// 移除该目标
					targetIdDoMap.remove(targetId);
				}
			}
			parseDoTargetDosMap.put(parserule, parseTargetDos);
		}
		// 如果还存在未匹配到政策解析规则的政策目标，则以新建的空政策解析规则对象为key存放
		if (targetIdDoMap.size() > 0) {
			// Leftover targets are grouped under one new parse rule object that is never saved, so
			// callers get them back rather than losing them.
			List<DynamicObject> nullTargetDos = new ArrayList<>(targetIdDoMap.size());
			for (Map.Entry<String, DynamicObject> targetIdDo : targetIdDoMap.entrySet()) {
				nullTargetDos.add(targetIdDo.getValue());
			}
			DynamicObject tempDo = BusinessDataServiceHelper.newDynamicObject("msrcs_policyparserule");
			parseDoTargetDosMap.put(tempDo, nullTargetDos);
		}
		return parseDoTargetDosMap;
	}

	/**
	 * 获取指定政策目标中的属性字段与目标id的map集合
	 *
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param targetDos
	 *            政策目标
	 * @return 政策目标中的属性值为key，政策目标id为value
	 */
	public static Map<String, Long> getRebateFieldTargetIdMap(DynamicObject parseRuleDo, List<DynamicObject> targetDos) {
		// Null or empty input returns null; if nothing matches the rule, an empty map is returned
		// instead.
		if (parseRuleDo == null || CollectionUtils.isEmpty(targetDos)) {
			return null;
		} else {
			Set<Long> targetIds = targetDos.stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
			// 先取到政策目标字符串id为key, 目标do为value的map
			Map<String, DynamicObject> targetIdDoMap = new HashMap<>(targetDos.size());
			for (DynamicObject targetDo : targetDos) {
				targetIdDoMap.put(String.valueOf(targetDo.getPkValue()), targetDo);
			}

			HashMap<String, Long> rebateFieldMap = new HashMap<>(targetDos.size());
			// One query checks which of these targets the given rule's filter scheme and rebate
			// schema accept.
			DynamicObjectCollection targets = getFilterMatchTargets(parseRuleDo, targetIds);
			if (CollectionUtils.isEmpty(targets)) {
				return rebateFieldMap;
			}

			// rebatefield names a reference field on the target entity; each target's referenced
			// object becomes its rebate object.
			String rebatefield = parseRuleDo.getString("rebatefield");
			// 获取对应实体元数据属性
			String targetEntityId = targetDos.get(0).getDataEntityType().getName();
			// The field's metadata is read from the target entity, to find out whether it is base
			// data and how it should be keyed.
			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(targetEntityId);
			DynamicProperty rebateProperty = entityType.getProperty(rebatefield);

			// 如果是基础资料，判断是否开启了基础资料管控字段，如果是，则使用单据上对应基础资料master_id值判重
			boolean isCheckBaseDataCtrl = false;
			// The key is the referenced id by default. With base data control on, the master id
			// property is used, so references that share a master id count as one rebate object.
			String masterIdProp = "id";
			if (rebateProperty instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) rebateProperty).getBaseEntityId();
				isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
				if (isCheckBaseDataCtrl) {
					masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
				}
			}

			for (DynamicObject target : targets) {
				long targetId = target.getLong("id");
				// 获取指定id的目标do
				DynamicObject targetDo = targetIdDoMap.get(String.valueOf(targetId));
				DynamicObject rebateFieldObject = targetDo.getDynamicObject(rebatefield);
				// A target with no rebate object is skipped and does not appear in the map.
				if (rebateFieldObject == null) {
					continue;
				}
				String rebateFieldId = rebateFieldObject.getString(masterIdProp);
				// Example: targets 10 and 11 both point at objects with key 5. Target 10 stores
				// "5"->10; target 11 then finds "5", logs an error and throws with its billno.
				if (rebateFieldMap.containsKey(rebateFieldId)) {
					logger.error(String.format("\u653f\u7b56\u76ee\u6807[%1$s]\u5b58\u5728\u91cd\u590d\u7684\u8fd4\u5229\u5bf9\u8c61:%2$s", targetDo.getString("billno"), rebatefield));
					throw new KDBizException(
							String.format("\u653f\u7b56\u76ee\u6807[%1$s]\u5b58\u5728\u91cd\u590d\u7684\u8fd4\u5229\u5bf9\u8c61:%2$s", targetDo.getString("billno"), rebatefield));
				} else {
					// The map is keyed by the string form of the id or master id, and its value is
					// the target id.
					rebateFieldMap.put(rebateFieldId, targetId);
				}
			}
			return rebateFieldMap;
		}
	}

	/**
	 * 根据返利对象ID获取可匹配的政策解析规则
	 *
	 * @param targetId
	 *            返利对象ID
	 * @return
	 */
	public static final DynamicObject getPolicParseData(Long targetId) {
		// Ids of zero or less return null without running any query.
		if (targetId <= 0) {
			return null;
		}
		// 单据名称做为查询过滤条件，查询出政策解析规则结果
		QFilter filter = new QFilter("policyentity", "=", REBATETARGETOBJECT);
		// 查询条件添加： 启用状态
		filter.and("enable", "=", "1");
		// Only rules whose policy entity is the rebate target entity are considered.
		DynamicObject[] parseDos = QueryUtil.load("msrcs_policyparserule", filter.toArray());
		if (parseDos == null || parseDos.length == 0) {
			throw new KDBizException("\u672a\u542f\u7528\u653f\u7b56\u5bf9\u8c61\u4e3a\u201c\u653f\u7b56\u76ee\u6807\u201d\u7684\u653f\u7b56\u89e3\u6790\u89c4\u5219");
		}
		DynamicObject parseData = null;
		// The first rule in load order whose filter accepts the target is returned; null when none
		// of them accept it.
		for (DynamicObject parseDo : parseDos) {
			DynamicObject target = getFilterMatchTarget(parseDo, targetId);
			// A null result from queryOne counts as empty, so that rule is skipped.
			if (ObjectUtils.isEmpty(target)) {
				continue;
			}
			parseData = parseDo;
			break;
		}
		return parseData;
	}

	/**
	 * 根据返利对象ID查询政策解析规则并取出相关结果
	 * 
	 * @param targetIds
	 *            返利对象ID集合
	 * @return
	 */
	public static final HashMap<Long, Set<Long>> getPolicParseMap(Set<Long> targetIds) {
		// An empty input returns null, but a missing enabled rule throws even when ids are given.
		if (CollectionUtils.isEmpty(targetIds)) {
			return null;
		}
		// 单据名称做为查询过滤条件，查询出政策解析规则结果
		QFilter filter = new QFilter("policyentity", "=", REBATETARGETOBJECT);
		// 查询条件添加： 启用状态
		filter.and("enable", "=", "1");
		DynamicObject[] parseDos = QueryUtil.load("msrcs_policyparserule", filter.toArray());
		if (parseDos == null || parseDos.length == 0) {
			throw new KDBizException("\u672a\u542f\u7528\u653f\u7b56\u5bf9\u8c61\u4e3a\u201c\u653f\u7b56\u76ee\u6807\u201d\u7684\u653f\u7b56\u89e3\u6790\u89c4\u5219");
		}
		// Keyed by rule id; each value holds the target ids that rule claimed.
		HashMap<Long, Set<Long>> parseIdTargetIdsMap = new HashMap<>(targetIds.size());
		for (DynamicObject parseDo : parseDos) {
			// The loop ends as soon as the caller's set is empty, because matched ids are removed
			// from that same set.
			if (targetIds.size() == 0) {
				break;
			}
			// 根据政策过滤方案、返利类别，从当前政策目标集合中，再过滤出符合过滤条件的部分政策目标信息
			DynamicObjectCollection targets = getFilterMatchTargets(parseDo, targetIds);
			if (targets == null || targets.size() <= 0) {
				continue;
			}
			// Matched ids are removed from targetIds right after this, so the argument must be a
			// mutable set and will shrink. For example, {1,2} becomes {2} when the first rule
			// matches 1.
			Set<Long> parseTargetIds = targets.stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
			parseIdTargetIdsMap.put(parseDo.getLong("id"), parseTargetIds);
			// 去除已解析的政策目标
			targetIds.removeAll(parseTargetIds);
		}
		return parseIdTargetIdsMap;

	}

	/**
	 * 获取政策计算引入的政策目标字段与变量值map集合
	 * 
	 * @param targetDo
	 *            单据
	 * @return 政策字段标识为key，变量为value
	 */
	public static Map<String, String> getSourceFieldVarMap(DynamicObject targetDo) {
		// Returns an empty map when the rule has no calentity rows.
		Map<String, String> sourceFieldVarMap = new HashMap<>(0);

		// 查询政策目标计算引入对应的政策解析规则id
		long parseRuleId = getParseRuleId(targetDo, "policyentity", REBATETARGETOBJECT);

		// 通过计算引入唯一标识加载实体数据
		DynamicObjectCollection calEntity = queryCalEntity(parseRuleId);
		// getParseRuleId throws instead of returning 0, so the id passed here always belongs to a
		// matching rule.
		if (CollectionUtils.isEmpty(calEntity)) {
			return sourceFieldVarMap;
		}
		// Only rows whose source entity is the rebate target entity are kept; a later row with the
		// same sourcecol overwrites an earlier one.
		for (DynamicObject calEntry : calEntity) {
			String sourceentity = calEntry.getString("calentity.sourceentity");
			if (StringUtils.equals(sourceentity, REBATETARGETOBJECT)) {
				String sourcecol = calEntry.getString("calentity.sourcecol");
				String varcol = calEntry.getString("calentity.varcol");
				sourceFieldVarMap.put(sourcecol, varcol);
			}
		}
		return sourceFieldVarMap;
	}

	/**
	 * 获取政策计算引入的来源字段与分录标识map集合
	 * @param targetDo 单据
	 * @return 政策字段标识为key，分录标识为value
	 */
	public static Map<String, String> getSourceFieldEntryKeyMap(DynamicObject targetDo) {
		// Walks the same calentity rows as getSourceFieldVarMap, but maps each source field to its
		// source entry key.
		Map<String, String> sourceFieldVarMap = new HashMap<>(0);

		// 查询政策目标计算引入对应的政策解析规则id
		long parseRuleId = getParseRuleId(targetDo, "policyentity", REBATETARGETOBJECT);

		// 通过计算引入唯一标识加载实体数据
		DynamicObjectCollection calEntity = queryCalEntity(parseRuleId);
		if (CollectionUtils.isEmpty(calEntity)) {
			return sourceFieldVarMap;
		}
		for (DynamicObject calEntry : calEntity) {
			String sourceentity = calEntry.getString("calentity.sourceentity");
			// Only rows whose source entity is the rebate target entity are used, and a later
			// duplicate sourcecol wins.
			if (StringUtils.equals(sourceentity, REBATETARGETOBJECT)) {
				String sourcecol = calEntry.getString("calentity.sourcecol");
				String sourceentrykey = calEntry.getString("calentity.sourceentrykey");
				sourceFieldVarMap.put(sourcecol, sourceentrykey);
			}
		}
		return sourceFieldVarMap;
	}

	/**
	 * 根据实体属性查询可匹配的政策解析规则
	 *
	 * @param targetDo
	 * @return
	 */
	private static long getParseRuleId(DynamicObject targetDo, String entityField, String entityObjectValue) {
		// Both callers pass policyentity and the rebate target entity, so this looks up rules for
		// that entity only.
		QFilter filter = new QFilter(entityField, "=", entityObjectValue);
		// 查询条件添加： 启用状态
		filter.and("enable", "=", "1");
		// A flat query that selects just the fields getFilterMatchTargetParseRuleId reads.
		String selectFields = String.join(",", "id", "filterscheme", "policyentity", "rebateschema");
		DynamicObjectCollection parserules = QueryServiceHelper.query("msrcs_policyparserule", selectFields,
				filter.toArray());
		// A business exception is thrown when no enabled rule exists.
		if (CollectionUtils.isEmpty(parserules)) {
			throw new KDBizException("\u672a\u542f\u7528\u653f\u7b56\u5bf9\u8c61\u4e3a\u201c\u653f\u7b56\u76ee\u6807\u201d\u7684\u653f\u7b56\u89e3\u6790\u89c4\u5219\u3002");
		}
		long parseRuleId = 0;
		// Casts the primary key straight to long, so the target's key must be a Long.
		long targetId = (long) targetDo.getPkValue();
		// Stops at the first rule whose filter accepts the target; 0 means the rule did not match.
		for (DynamicObject parserule : parserules) {
			parseRuleId = getFilterMatchTargetParseRuleId(parserule, targetId);
			if (parseRuleId > 0) {
				break;
			}
		}
		// When no rule matches, the exception names the target's billno.
		if (parseRuleId == 0) {
			throw new KDBizException(String.format("\u653f\u7b56\u76ee\u6807[%1$s]\u672a\u5339\u914d\u5230\u653f\u7b56\u89e3\u6790\u89c4\u5219\u3002", targetDo.getString("billno")));
		}
		return parseRuleId;
	}

	/**
	 * 根据政策过滤方案、返利类别，判断当前政策目标信息是否符合当前过滤条件，若符合，则返回该政策解析规则id
	 *
	 * @param parserule
	 *            政策解析规则
	 * @param targetId
	 *            政策目标id
	 * @return 符合时为政策解析规则id，否则为0
	 */
	private static long getFilterMatchTargetParseRuleId(DynamicObject parserule, long targetId) {
		long parseRuleId = 0;
		// policyentity is used directly as the name of the entity to query, because this row comes
		// from a flat query and not from a loaded object.
		String dataEntityType = parserule.getString("policyentity");
		String filterscheme = parserule.getString("filterscheme");
		long rebateschemaId = parserule.getLong("rebateschema");
		// Turns the stored filter scheme into a QFilter for that entity; null means the scheme
		// adds no condition.
		QFilter qFilter = FilterConditionUtil.translateInfoSqlFilter(dataEntityType, filterscheme);
		if (qFilter == null) {
			// The rebate schema condition is always added, so the target's
			// nrebateclass.rebateschema must equal the rule's schema.
			qFilter = new QFilter("nrebateclass.rebateschema", "=", rebateschemaId);
		} else {
			qFilter.and("nrebateclass.rebateschema", "=", rebateschemaId);
		}
		// qFilter.and changes the filter in place and returns it, so the id condition ends up in
		// the same filter that toArray turns into the query.
		boolean isExist = QueryServiceHelper.exists(dataEntityType,
				qFilter.and("id", "=", targetId).toArray());
		if (isExist) {
			parseRuleId = parserule.getLong("id");
		}
		return parseRuleId;
	}

	/**
	 * 根据政策过滤方案、返利类别，从当前政策目标集合中，再过滤出符合过滤条件的部分政策目标信息
	 *
	 * @param parserule
	 *            政策解析规则
	 * @param targetIds
	 *            政策目标id集合
	 * @return 符合过滤条件的部分政策目标信息
	 */
	private static DynamicObjectCollection getFilterMatchTargets(DynamicObject parserule, Set<Long> targetIds) {
		// A null rule returns null, which callers treat the same as an empty result.
		if (parserule == null) {
			return null;
		}
		// 查询政策过滤方案中的信息描述
		DynamicObject dataEntityModel = parserule.getDynamicObject("policyentity");
		// Here policyentity is a loaded reference object, and the entity to query is its number.
		String entityName = dataEntityModel.getString("number");
		// 查询返利类别条件
		long rebateschemaId = DynamicObjectUtils.getDynamicObjectLPkValue(parserule, "rebateschema");
		// 转化为sql
		String filterscheme = parserule.getString("filterscheme");
		// Same translation as in getFilterMatchTargetParseRuleId, but the query that follows uses
		// id in the given set and returns the rows that match.
		QFilter qFilter = FilterConditionUtil.translateInfoSqlFilter(entityName, filterscheme);
		if (qFilter == null) {
			qFilter = new QFilter("nrebateclass.rebateschema", "=", rebateschemaId);
		} else {
			qFilter.and("nrebateclass.rebateschema", "=", rebateschemaId);
		}
		// 查询信息
		return QueryServiceHelper.query(entityName, "id", qFilter.and("id", "in", targetIds).toArray());
	}

	/**
	 * 根据政策过滤方案、返利类别，判断当前政策目标信息是否符合当前过滤条件
	 *
	 * @param parserule
	 *            政策解析规则
	 * @param targetId
	 *            政策目标id
	 * @return 当前政策目标信息中符合过滤条件的目标id
	 */
	private static DynamicObject getFilterMatchTarget(DynamicObject parserule, Long targetId) {

		// 查询政策过滤方案中的信息描述
		DynamicObject dataEntityModel = parserule.getDynamicObject("policyentity");
		// Like getFilterMatchTargets, but limited to one id; queryOne gives a row with just id, or
		// null.
		String entityName = dataEntityModel.getString("number");
		// 查询政策过滤方案中的过滤条件，返利类别条件
		long rebateschemaId = DynamicObjectUtils.getDynamicObjectLPkValue(parserule, "rebateschema");
		// 转化为sql
		String filterscheme = parserule.getString("filterscheme");
		// A null scheme falls back to the rebate schema condition alone.
		QFilter qFilter = FilterConditionUtil.translateInfoSqlFilter(entityName, filterscheme);
		if (qFilter == null) {
			qFilter = new QFilter("nrebateclass.rebateschema", "=", rebateschemaId);
		} else {
			qFilter.and("nrebateclass.rebateschema", "=", rebateschemaId);
		}
		return QueryServiceHelper.queryOne(entityName, "id", qFilter.and("id", "=", targetId).toArray());
	}

	/**
	 * 获取单据头基本信息构造查询条件
	 *
	 * @param targetDo
	 *            泛构造目标对象数据
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param conditionType
	 *            条件类型：A 条件基本信息；B 单据范围 ；C 条件产品组合详情；D 扩展条件
	 *
	 * @return 单据头查询条件
	 */
	private static QFilter buildHeaderFilter(DynamicObject targetDo, DynamicObject parseRuleDo, String conditionType) {
		// 先取到返利计算模型的属性元数据
		DataEntityPropertyCollection rebateModelProperties = getRebateModelProperties(parseRuleDo);
		// 匹配条件分录
		DynamicObjectCollection matchEntryEntity = parseRuleDo.getDynamicObjectCollection("entryentity");

		// 政策目标表单属性元数据
		DataEntityPropertyCollection tgtProperties = targetDo.getDataEntityType().getProperties();

		// Stays null when no entry of this type yields a value; otherwise each entry's filter is
		// joined with AND.
		QFilter matchFilter = null;
		// 遍历政策解析规则中的条件分录，从目标对象中取到对应的值
		for (DynamicObject matchEntry : matchEntryEntity) {
			// 条件类型，过滤并只取出符合该类型的条件
			String conditiontype = matchEntry.getString("conditiontype");
			// Only entries of the requested condition type are used; the rest belong to the other
			// builders.
			if (!StringUtils.equals(conditiontype, conditionType)) {
				continue;
			}
			// 模型列，查询条件中，模型列对应的数据类型
			String modelcol = matchEntry.getString("modelcol");
			// 政策字段标识，从目标实体数据中取值时使用
			String sourceCol = matchEntry.getString("policycol");
			// Header source columns must be direct properties of the target entity; unlike the
			// entry builders, no dotted parent path is accepted, and a missing one throws.
			if (!tgtProperties.containsKey(sourceCol)) {
				throw new KDBizException(String.format("\u6761\u4ef6\u5b57\u6bb5\u6807\u8bc6[%1$s]\u5728\u6761\u4ef6\u6765\u6e90\u5bf9\u8c61\u4e2d\u4e0d\u5b58\u5728\u3002", sourceCol));
			}
			// modelcol is looked up on the rebate model entity. If it is base data with control
			// on, both the value and the column are compared by master id.
			IDataEntityProperty modelProp = rebateModelProperties.get(modelcol);
			boolean isCheckBaseDataCtrl = false;
			String masterIdProp = "";
			if (modelProp instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
				isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
				if (isCheckBaseDataCtrl) {
					masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
				}
			}

			// 过滤值
			Object sourceValue = getSourceValue(targetDo, tgtProperties, sourceCol, isCheckBaseDataCtrl, masterIdProp);
			// An empty source field drops the condition; it does not make the filter fail.
			if (sourceValue == null) {
				continue;
			}
			// 判断条件匹配，获取匹配方式
			String matchMode = matchEntry.getString("matchmode");
			String qcpStr = matchMode;
			// 从目标政策中取到对应的字段属性，判断是否为多选基础资料，如果是，则匹配方式默认为in
			IDataEntityProperty entryProp = tgtProperties.get(sourceCol);
			// A multi-select base data source always becomes in, because getSourceValue returns a
			// set of ids for it.
			if (entryProp instanceof MulBasedataProp) {
				qcpStr = "in";
			}
			// 构建分录信息过滤条件
			QFilter filter = buildMatchDataEntryFilter(matchEntry, qcpStr, sourceValue, isCheckBaseDataCtrl,
					masterIdProp);

			// A custom plugin may return null, and then that condition adds nothing.
			if (filter != null) {
				if (matchFilter == null) {
					matchFilter = filter;
				} else {
					// QFilter.and adds to the first filter in place, which is why matchFilter
					// keeps the very first filter object.
					matchFilter.and(filter);
				}
			}
		}
		return matchFilter;
	}

	/**
	 * 根据政策匹配条件，获取查询政策解析规则的过滤项
	 *
	 * @param itemClassEntity
	 *            政策对象泛构造目标对象数据条件范围分录
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param conditionType
	 *            条件类型：A 条件基本信息；B 单据范围 ；C 条件产品组合详情；D 扩展条件
	 * @return 过滤条件
	 */
	private static QFilter buildItemRangeEntryFilter(DynamicObjectCollection itemClassEntity, DynamicObject parseRuleDo,
			String conditionType) {
		// 先取到返利计算模型的属性元数据
		DataEntityPropertyCollection rebateModelProperties = getRebateModelProperties(parseRuleDo);
		// 取到分录数据
		DynamicObjectCollection matchEntryEntity = parseRuleDo.getDynamicObjectCollection("entryentity");
		// Stays null when no row yields a value for any condition of type B.
		QFilter matchFilter = null;
		// 处理涉及到集合类型的条件
		Map<String, Set<Object>> mergeSourceValueMap = getMergeSourceValueMap(itemClassEntity, parseRuleDo);

		// 获取同一模型列，不能用多次分录的过滤值的匹配模式
		Set<String> repeatModelColSet = getRepeatModelColSet(matchEntryEntity);

		// 将这类重复模型列单独记录，后面单独处理
		Map<String, Set<Object>> matchColValueMap = new HashMap<>(matchEntryEntity.size());

		// 原政策明细的属性元数据
		DataEntityPropertyCollection entryProperties = itemClassEntity.get(0).getDataEntityType().getProperties();

		// 遍历政策解析规则中的条件分录，从目标对象中取到对应的值
		for (DynamicObject matchEntry : matchEntryEntity) {
			// 条件类型，过滤并只取出符合该类型的条件
			String conditiontype = matchEntry.getString("conditiontype");
			// Entries of other condition types are skipped.
			if (!StringUtils.equals(conditiontype, conditionType)) {
				continue;
			}
			// 模型列，查询条件中，模型列对应的数据类型
			String modelcol = matchEntry.getString("modelcol");
			// 政策字段标识，从目标实体数据中取值时使用
			String sourceCol = matchEntry.getString("policycol");
			// 条件匹配方式
			String matchMode = matchEntry.getString("matchmode");

			// 如果sourceCol既不是分录实体的属性也不带父级属性，跳过过滤条件处理
			if (!entryProperties.containsKey(sourceCol) && !sourceCol.contains(".")) {
				// Unless sourceCol is a property of the row or a dotted parent path, the entry is
				// skipped without error.
				continue;
			}
			// 从泛构造政策表体分录找到对应的数据信息，判断是否符合该匹配条件
			IDataEntityProperty modelProp = rebateModelProperties.get(modelcol);
			// When the model column is base data with control on, values are read and compared by
			// its master id property.
			boolean isCheckBaseDataCtrl = false;
			String masterIdProp = "";
			if (modelProp instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
				isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
				if (isCheckBaseDataCtrl) {
					masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
				}
			}
			// 判断条件匹配方式
			String qcpStr = matchMode;
			// 遍历政策目标条件范围分录数据
			for (DynamicObject itemClassEntry : itemClassEntity) {
				// 是否为合并类数据，默认为false
				boolean isMergeSourceValue = false;

				// 是否为需要合并的集合类数据，如果是，不同分录的数据条件放在集合中
				Object sourceValue = mergeSourceValueMap.get(sourceCol);
				// A merged set covers every row, so it is used once and the inner loop stops after
				// it.
				if (sourceValue == null) {
					sourceValue = getSourceValue(itemClassEntry, entryProperties, sourceCol, isCheckBaseDataCtrl,
							masterIdProp);
					// 如果没取到，则跳过当前条件的处理
					if (sourceValue == null) {
						// A row without a value is skipped, and the other rows are still tried for
						// this condition.
						continue;
					}
					// 从政策目标中取到对应的字段属性，判断是否为多选基础资料，如果是，则匹配方式默认为in
					IDataEntityProperty entryProp = entryProperties.get(sourceCol);
					// 如果源字段是多选基础资料，则匹配符必为in
					if (entryProp instanceof MulBasedataProp) {
						// qcpStr lives outside the row loop, so once it becomes in it stays in for
						// the rest of this condition's rows.
						qcpStr = "in";
					}
				} else {
					isMergeSourceValue = true;
					// Example: rows holding material 7 and material 9 merge to {7,9}; a match mode
					// of = gives in {7,9}, while != or not in gives not in {7,9}.
					qcpStr = StringUtils.equals(matchMode, "!=") || StringUtils.equals(matchMode, "not in") ? "not in" : "in";
				}

				// 构建分录信息过滤条件
				QFilter filter = buildMatchDataEntryFilter(matchEntry, qcpStr, sourceValue, isCheckBaseDataCtrl,
						masterIdProp);

				if (filter != null) {
					// For a repeated model column, the operator of the built filter is dropped and
					// only its value is kept, flattened into a set per model column.
					if (repeatModelColSet.contains(modelcol)) {
						// 如果当前列会重复不能出现在分录中过滤,且是集合，只缓存值
						sourceValue = filter.getValue();
						Set<Object> filterValue = matchColValueMap.getOrDefault(modelcol, new HashSet<>(0));
						if (sourceValue instanceof Set) {
							filterValue.addAll((Set) sourceValue);
						} else {
							filterValue.add(sourceValue);
						}
						matchColValueMap.put(modelcol, filterValue);
					} else {
						// Without merging, each row builds its own filter and all of them are
						// joined with AND.
						if (matchFilter == null) {
							matchFilter = filter;
						} else {
							matchFilter.and(filter);
						}
					}
				}
				// 如果是合并的集合类值，已包含所有分录的值，跳出循环
				if (isMergeSourceValue) {
					// Merged values already cover all rows, so no further row is processed for
					// this condition.
					break;
				}
			}
		}

		// 处理重复模型列过滤情况
		if (matchColValueMap != null && matchColValueMap.size() > 0) {
			for (Map.Entry<String, Set<Object>> matchColValue : matchColValueMap.entrySet()) {
				// 拼接列参数
				IDataEntityProperty modelProp = rebateModelProperties.get(matchColValue.getKey());
				boolean isCheckBaseDataCtrl = false;
				String masterIdProp = "";
				if (modelProp instanceof BasedataProp) {
					String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
					isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
					if (isCheckBaseDataCtrl) {
						masterIdProp = "." + BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
					}
				}
				if (matchFilter == null) {
					matchFilter = new QFilter(matchColValue.getKey() + masterIdProp, "in", matchColValue.getValue());
				} else {
					matchFilter.and(matchColValue.getKey() + masterIdProp, "in", matchColValue.getValue());
				}
			}
		}
		return matchFilter;
	}

	/**
	 * 根据政策匹配条件，获取查询政策解析规则的过滤项
	 *
	 * @param conditionGroupEntryEntity
	 *            政策对象泛构造目标对象数据条件详情分录
	 * @param parseRuleDo
	 *            政策解析规则
	 * @param conditionType
	 *            条件类型：A 条件基本信息；B 单据范围 ；C 条件产品组合详情；D 扩展条件
	 * @return 过滤条件
	 */
	private static QFilter buildConditionGroupEntryFilter(DynamicObjectCollection conditionGroupEntryEntity,
			DynamicObject parseRuleDo, String conditionType) {
		// 先取到返利计算模型的属性元数据
		DataEntityPropertyCollection rebateModelProperties = getRebateModelProperties(parseRuleDo);
		// 取到分录数据
		DynamicObjectCollection matchEntryEntity = parseRuleDo.getDynamicObjectCollection("entryentity");
		// Stays null when no entry of type C yields a value from any group row.
		QFilter matchFilter = null;
		// 获取同一模型列，不能用多次分录的过滤值的匹配模式
		Set<String> repeatModelColSet = getRepeatModelColSet(matchEntryEntity);

		// 将这类重复模型列单独记录，后面单独处理
		Map<String, Set<Object>> repeatColValueMap = new HashMap<>(matchEntryEntity.size());
		// 排除的值集合,逻辑关系为0
		Map<String, Set<Object>> repeatColExcValueMap = new HashMap<>(matchEntryEntity.size());

		// 政策目标表单属性元数据
		DataEntityPropertyCollection entryProperties = conditionGroupEntryEntity.get(0).getDataEntityType()
				.getProperties();
		// 遍历政策解析规则中的条件分录，从目标对象中取到对应的值
		for (DynamicObject matchEntry : matchEntryEntity) {
			// 条件类型，过滤并只取出符合该类型的条件
			String conditiontype = matchEntry.getString("conditiontype");
			// Only entries of the requested condition type are processed.
			if (!StringUtils.equals(conditiontype, conditionType)) {
				continue;
			}
			// 模型列，查询条件中，模型列对应的数据类型
			String modelcol = matchEntry.getString("modelcol");
			// 政策字段标识，从目标实体数据中取值时使用
			String sourceCol = matchEntry.getString("policycol");
			// 条件匹配方式
			String matchMode = matchEntry.getString("matchmode");

			// 如果sourceCol既不是分录实体的属性也不带父级属性，跳过过滤条件处理
			if (!entryProperties.containsKey(sourceCol) && !sourceCol.contains(".")) {
				// Entries whose source column is neither a row property nor a dotted path are
				// skipped.
				continue;
			}
			// 从泛构造政策表体分录找到对应的数据信息，判断是否符合该匹配条件
			IDataEntityProperty modelProp = rebateModelProperties.get(modelcol);
			// Base data control on the model column switches to master id values and a master id
			// column.
			boolean isCheckBaseDataCtrl = false;
			String masterIdProp = "";
			if (modelProp instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
				isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
				if (isCheckBaseDataCtrl) {
					masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
				}
			}
			// 判断条件匹配方式
			String qcpStr = matchMode;
			// 遍历条件产品组合详情分录数据
			for (DynamicObject conditionGroupEntry : conditionGroupEntryEntity) {
				// 取到政策目标表体数据中对应的过滤值
				Object sourceValue = getSourceValue(conditionGroupEntry, entryProperties, sourceCol, isCheckBaseDataCtrl,
						masterIdProp);
				// 如果没取到，则跳过当前条件的处理
				if (sourceValue == null) {
					// Rows without a value add nothing for this entry.
					continue;
				}
				// 取到逻辑关系，等于字段使用in，不等于字段使用not in
				String logicrelation = conditionGroupEntry.getString("logicrelation");
				// 是否包括符合条件的值
				boolean isEqualsCp = true;
				// Reset for every row, because logicrelation can differ from one row to the next.
				qcpStr = matchMode;
				// logicrelation 0 turns the row into an exclusion with !=, whatever the configured
				// match mode.
				if (StringUtils.equals(logicrelation, "0")) { // 不等于
					isEqualsCp = false;
					qcpStr = "!=";
				}
				// 从政策目标中取到对应的字段属性，判断是否为多选基础资料，如果是，则匹配方式默认为in
				IDataEntityProperty entryProp = entryProperties.get(sourceCol);
				// 如果源字段是多选基础资料，则匹配符必为in
				if (entryProp instanceof MulBasedataProp) {
					// A multi-select source becomes in, or not in for an exclusion row, to fit the
					// set of ids.
					qcpStr = "in";
					if (!isEqualsCp) {
						qcpStr = "not in";
					}
				}

				// 构建分录信息过滤条件
				QFilter filter = buildMatchDataEntryFilter(matchEntry, qcpStr, sourceValue, isCheckBaseDataCtrl,
						masterIdProp);
				// A null filter from a custom plugin adds nothing for this row.
				if (filter == null) {
					continue;
				}
				// For repeated columns only the filter's value is kept: rows with relation 1 go to
				// the include map, rows with 0 to the exclude map, and rows with any other
				// relation add nothing.
				if (repeatModelColSet.contains(modelcol)) {
					// 如果当前列会重复不能出现在分录中过滤,且是集合，只缓存值
					sourceValue = filter.getValue();
					if (StringUtils.equals(logicrelation, "1")) {
						Set<Object> filterValue = repeatColValueMap.getOrDefault(modelcol, new HashSet<>(0));
						if (sourceValue instanceof Set) {
							filterValue.addAll((Set) sourceValue);
						} else {
							filterValue.add(sourceValue);
						}
						repeatColValueMap.put(modelcol, filterValue);
					} else if (StringUtils.equals(logicrelation, "0")) {
						// 逻辑为0
						Set<Object> filterValue = repeatColExcValueMap.getOrDefault(modelcol, new HashSet<>(0));
						if (sourceValue instanceof Set) {
							filterValue.addAll((Set) sourceValue);
						} else {
							filterValue.add(sourceValue);
						}
						repeatColExcValueMap.put(modelcol, filterValue);
					}
				} else {
					// Columns that do not repeat are joined row by row with AND.
					if (matchFilter == null) {
						matchFilter = filter;
					} else {
						matchFilter.and(filter);
					}
				}
			}
		}

		// 处理重复模型列过滤情况,先处理等于
		if (repeatColValueMap != null && repeatColValueMap.size() > 0) {
			// Example: two = entries both use material, and the rows are (1, 7), (1, 9) and (0,
			// 8). The result is material in {7,9} AND material not in {8}.
			for (Map.Entry<String, Set<Object>> colValue : repeatColValueMap.entrySet()) {
				// 拼接列参数
				IDataEntityProperty modelProp = rebateModelProperties.get(colValue.getKey());
				boolean isCheckBaseDataCtrl = false;
				String masterIdProp = "";
				if (modelProp instanceof BasedataProp) {
					String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
					isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
					if (isCheckBaseDataCtrl) {
						masterIdProp = "." + BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
					}
				}
				// The includes come first; each is one in clause per model column, with a
				// dot-prefixed master id suffix when control is on.
				if (matchFilter == null) {
					matchFilter = new QFilter(colValue.getKey() + masterIdProp, "in", colValue.getValue());
				} else {
					matchFilter.and(colValue.getKey() + masterIdProp, "in", colValue.getValue());
				}
			}
		}
		// 如果排除的同样的模型列处理不等于的那些值
		if (repeatColExcValueMap != null && repeatColExcValueMap.size() > 0) {
			// Excluded values become one not in clause per model column and are joined to the
			// includes with AND.
			for (Map.Entry<String, Set<Object>> colExcValue : repeatColExcValueMap.entrySet()) {
				// 拼接列参数
				IDataEntityProperty modelProp = rebateModelProperties.get(colExcValue.getKey());
				boolean isCheckBaseDataCtrl = false;
				String masterIdProp = "";
				if (modelProp instanceof BasedataProp) {
					String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
					isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
					if (isCheckBaseDataCtrl) {
						masterIdProp = "." + BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
					}
				}
				if (matchFilter == null) {
					// Starts the filter when nothing else matched, so an exclusion can stand by
					// itself.
					matchFilter = new QFilter(colExcValue.getKey() + masterIdProp, "not in", colExcValue.getValue());
				} else {
					matchFilter.and(colExcValue.getKey() + masterIdProp, "not in", colExcValue.getValue());
				}
			}
		}
		return matchFilter;
	}

	/**
	 * Reads a row's condition value. Null or empty values return null. One dotted level resolves
	 * through the parent object, and a reference child gives its primary key. Base data gives its
	 * primary key, or its master id when control is on. Multi base data gives a set of
	 * fbasedataid_id values. Dates are read again with getDate. Any other type comes back as read.
	 */
	private static Object getSourceValue(DynamicObject dataObject,
			DataEntityPropertyCollection entryProperties, String sourceCol, boolean isCheckBaseDataCtrl,
			String masterIdProp) {
		Object sourceValue = dataObject.get(sourceCol);
		// An empty value counts as absent, so callers skip the condition instead of filtering on
		// it.
		if (sourceValue == null || ObjectUtils.isEmpty(sourceValue)) {
			return null;
		}
		// 找到来源字段对应的属性元数据信息，如果是非基础资料，直接取对应的值
		if (sourceCol.contains(".")) {
			// 针对属性字段带有父级的情况，约定只能有一层父级
			String[] spProperties = sourceCol.split("\\.");
			// Only paths with exactly two parts are resolved here; deeper paths and parents that
			// are not objects fall through to the property lookup.
			if (spProperties != null && spProperties.length == 2) {
				String prop = spProperties[0];
				Object parentValue = dataObject.get(prop);
				if (parentValue instanceof DynamicObject) {
					Object childValue = ((DynamicObject) parentValue).get(spProperties[1]);
					if (childValue != null) {
						if (childValue instanceof DynamicObject) {
							sourceValue = ((DynamicObject) childValue).getPkValue();
						} else {
							sourceValue = childValue;
						}

					}
					// When the child is null, the value first read at the full path is returned.
					return sourceValue;
				}
			}
		}
		IDataEntityProperty entryProp = entryProperties.get(sourceCol);
		if (entryProp instanceof BasedataProp) {
			// 根据是否开启基础资料控制字段区分取值
			DynamicObject basedata = dataObject.getDynamicObject(sourceCol);
			if (basedata != null) {
				// 如果未开启基础资料控制字段，则取主键值；如果开启，则使用单据上对应的字段值
				if (!isCheckBaseDataCtrl) {
					sourceValue = basedata.getPkValue();
				} else {
					// With control on but an empty master id property, the value first read is
					// kept.
					if (!StringUtils.isEmpty(masterIdProp)) {
						sourceValue = basedata.get(masterIdProp);
					}
				}
			}
		} else if (entryProp instanceof MulBasedataProp) {
			// 如果是多选基础资料，会将属性值转换成选中的值的id的值的集合描述到map中，id作为固定取值字段，不考虑开启控制字段
			DynamicObjectCollection mulDatas = dataObject.getDynamicObjectCollection(sourceCol);
			if (!CollectionUtils.isEmpty(mulDatas)) {
				// Control is not applied to multi-select base data: the ids are always taken from
				// fbasedataid_id.
				sourceValue = mulDatas.stream().map(x -> x.getLong("fbasedataid_id")).collect(Collectors.toSet());
			}
		} else if (entryProp instanceof DateProp) {
			// Date properties are read again with getDate so the filter compares a Date value.
			sourceValue = dataObject.getDate(sourceCol);
		}
		return sourceValue;
	}

	/**
	 * 构建分录信息过滤条件
	 *
	 * @param matchEntry
	 *            匹配条件分录实体
	 * @param qcpStr
	 *            匹配条件
	 * @param sourceValue
	 *            级别值
	 * @param isCheckBaseDataCtrl
	 *            是否开启基础资料控制字段
	 * @param masterIdProp
	 *            基础资料判重字段
	 * @return 过滤条件
	 */
	private static QFilter buildMatchDataEntryFilter(DynamicObject matchEntry, String qcpStr, Object sourceValue,
			boolean isCheckBaseDataCtrl, String masterIdProp) {
		// Returns a plain filter for the model column, or one built by a custom plugin; a plugin
		// may return null.
		QFilter filter = null;
		String modelCol = matchEntry.getString("modelcol");

		// 开启基础资料控制字段时，按判重字段过滤
		if (isCheckBaseDataCtrl) {
			// With control on, the column gets the master id suffix, so the filter compares master
			// ids with values that are master ids too.
			modelCol = modelCol + "." + masterIdProp;
		}
		String matchPlugin = matchEntry.getString("matchplugin");
		String matchMode = matchEntry.getString("matchmode");
		// In custom mode, matchplugin names a class whose singleton instance builds the filter.
		// qcpStr is ignored here, and the class must extend AbstractConditionMatch or a business
		// exception is thrown.
		if (StringUtils.equals(matchMode, "cus")) {
			Object objService = TypesContainer.getOrRegisterSingletonInstance(matchPlugin);
			if (!(objService instanceof AbstractConditionMatch)) {
				throw new KDBizException("\u63d2\u4ef6\u9700\u8981\u5b9e\u73b0AbstractConditionMatchByCtrlStrategy\u7c7b\u7684buildEntryFilter\u65b9\u6cd5\u3002");
			}
			// 转换成自定义匹配类
			AbstractConditionMatch condMatch = (AbstractConditionMatch) objService;
			filter = condMatch.buildEntryFilter(modelCol, sourceValue, isCheckBaseDataCtrl);
		} else {
			// Uses the operator it was given, which callers may have changed from the configured
			// match mode, such as in for sets.
			filter = new QFilter(modelCol, qcpStr, sourceValue);
		}
		return filter;
	}

	/**
	 * 查询计算引入
	 *
	 * @param parseRuleId
	 * @return
	 */
	private static DynamicObjectCollection queryCalEntity(long parseRuleId) {
		// Fields under calentity come back as one flat row for each calculation import entry of
		// the rule.
		String selectFields = "rebatefield,"// 返利字段
				+ "calentity.varcol,"// 变量字段
				+ "calentity.sourceentity,"// 来源实体
				+ "calentity.sourcecol,"// 来源字段
				+ "calentity.sourceentrykey,"// 来源分录
				+ "calentity.sourcecolid";// 来源字段ID
		// 组装查询条件
		QFilter filter = new QFilter("id", "=", parseRuleId);
		// Returns the rows of a single rule; an unknown id yields no rows.
		return QueryServiceHelper.query("msrcs_policyparserule", selectFields, filter.toArray());
	}

	/**
	 * 获取同一模型列，不能用多次分录的过滤值的匹配模式,取值匹配为 =,in,cus
	 *
	 * @param entryEntity
	 *            分录实体
	 * @return 重复的模型列
	 */
	private static Set<String> getRepeatModelColSet(DynamicObjectCollection entryEntity) {
		// Empty or null entries return an empty set, so no column is treated as repeated.
		if (CollectionUtils.isEmpty(entryEntity)) {
			return new HashSet<>(0);
		}
		// 将这类重复模型列单独记录，后面单独处理
		Set<String> repeatColSet = new HashSet<>(entryEntity.size());
		// Only a later entry's mode decides. (material,=) then (material,in) marks material as
		// repeated; (material,=) then (material,!=) does not, although a third = entry would.
		List<String> colLst = new ArrayList<>(entryEntity.size());
		for (DynamicObject entry : entryEntity) {
			String matchCol = entry.getString("modelcol");
			String matchMode = entry.getString("matchmode");
			// 如果列列表中包含这个列，并且这个匹配模式是 等于，in,自定义
			if (colLst.contains(matchCol) && (StringUtils.equals(matchMode, "=") || StringUtils.equals(matchMode, "in")
					|| StringUtils.equals(matchMode, "cus"))) {
				// Repeated columns are counted over all condition types, so an entry of one type
				// can cause pooling in another.
				repeatColSet.add(matchCol);
			} else {
				colLst.add(matchCol);
			}
		}
		return repeatColSet;
	}

	/**
	 * 获取需要合并的条件值
	 *
	 * @param itemClassEntity
	 *            政策目标数据条件范围分录表体信息
	 * @param parseRuleDo
	 *            政策解析规则
	 * @return 需要合并的条件值映射
	 */
	private static Map<String, Set<Object>> getMergeSourceValueMap(DynamicObjectCollection itemClassEntity,
			DynamicObject parseRuleDo) {
		// Keyed by source column, and built from entries of every condition type; only base data
		// and multi base data columns get an entry.
		Map<String, Set<Object>> mergeSourceValueMap = new HashMap<>(0);
		// 先取到返利计算模型的属性元数据
		DataEntityPropertyCollection rebateModelProperties = getRebateModelProperties(parseRuleDo);
		// 取到分录数据
		DynamicObjectCollection matchEntryEntity = parseRuleDo.getDynamicObjectCollection("entryentity");
		// 政策目标明细数据
		DataEntityPropertyCollection entryProperties = itemClassEntity.get(0).getDataEntityType().getProperties();
		// 遍历政策解析规则中的条件分录，从目标对象中取到对应的值
		for (DynamicObject entry : matchEntryEntity) {

			String modelcol = entry.getString("modelcol");
			String sourceCol = entry.getString("policycol");

			// Skips entries the rows cannot supply; a dotted path then fails the property lookup
			// below and is never merged.
			if (!entryProperties.containsKey(sourceCol) && !sourceCol.contains(".")) {
				continue;
			}

			// 判断属性类型，取不到分录属性时跳过
			IDataEntityProperty modelProp = rebateModelProperties.get(modelcol);
			IDataEntityProperty entryProp = entryProperties.get(sourceCol);
			// Only direct row properties are merged, since the type check needs their metadata.
			if (entryProp == null) {
				continue;
			}

			// 基础资料取判重字段，开启基础资料控制字段时使用对应的判重字段
			boolean isCheckBaseDataCtrl = false;
			String masterIdProp = "";
			// Uses the same control rule as the builders, so merged values match the column suffix
			// used later.
			if (modelProp instanceof BasedataProp) {
				String baseEntityId = ((BasedataProp) modelProp).getBaseEntityId();
				isCheckBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId);
				if (isCheckBaseDataCtrl) {
					masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
				}
			}
			// 遍历政策目标条件范围分录，合并各分录的取值
			for (DynamicObject itemClassEntry : itemClassEntity) {
				// Single base data values are collected one per row; empty rows add nothing.
				if (entryProp instanceof BasedataProp) {
					// 取到政策目标表体数据中对应的过滤值
					Object sourceValue = getSourceValue(itemClassEntry, entryProperties, sourceCol, isCheckBaseDataCtrl,
							masterIdProp);
					if (sourceValue != null) {
						Set<Object> mergeValueSet = mergeSourceValueMap.get(sourceCol);
						if (mergeValueSet == null) {
							mergeValueSet = new HashSet<>();
						}
						mergeValueSet.add(sourceValue);
						mergeSourceValueMap.put(sourceCol, mergeValueSet);
					}
				} else if (entryProp instanceof MulBasedataProp) {
					Object sourceValue = getSourceValue(itemClassEntry, entryProperties, sourceCol, isCheckBaseDataCtrl,
							masterIdProp);
					if (sourceValue != null) {
						Set<Object> mergeValueSet = mergeSourceValueMap.get(sourceCol);
						if (mergeValueSet == null) {
							mergeValueSet = new HashSet<>();
						}
						// Multi-select rows give sets, which are flattened into the merged set.
						if (sourceValue instanceof Set) {
							Set<Object> sourceValueSet = (Set<Object>) sourceValue;
							mergeValueSet.addAll(sourceValueSet);
						} else {
							mergeValueSet.add(sourceValue);
						}
						mergeSourceValueMap.put(sourceCol, mergeValueSet);
					}
				}
			}

		}
		// A source column with no values in any row has no key, so the builders fall back to
		// reading each row on its own.
		return mergeSourceValueMap;
	}

	/**
	 * Follows the rule's rebateschema to its rebatemodel and loads that model's entity metadata by
	 * number; throws if either link is missing.
	 */
	private static DataEntityPropertyCollection getRebateModelProperties(DynamicObject parseRuleDo) {
		DynamicObject rebateSchema = parseRuleDo.getDynamicObject("rebateschema");
		// Every builder needs the model properties, so a rule with no rebate schema throws instead
		// of returning no filter.
		if (rebateSchema == null) {
			throw new KDBizException("\u8fd4\u5229\u8ba1\u7b97\u65b9\u6848\u5bf9\u8c61\u4e0d\u80fd\u4e3a\u7a7a\u3002");
		}

		// 取到返利计算模型
		DynamicObject rebateModel = rebateSchema.getDynamicObject("rebatemodel");
		// A missing rebate model also throws, because modelcol cannot be resolved without it.
		if (rebateModel == null) {
			throw new KDBizException("\u8fd4\u5229\u8ba1\u7b97\u6a21\u578b:\u5c5e\u6027\u8868\u5143\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a\u3002");
		}
		// 从返利计算模型实体取到对应的属性元数据
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(rebateModel.getString("number"));
		// The property collection is looked up by each modelcol to decide whether base data
		// control applies.
		return entityType.getProperties();
	}

}
