/*
 * Loads policy target records, groups them, and turns each group into rebate tasks that a rebate
 * engine runs. With no ids given, executeRebateTask first moves eligible in-period targets to
 * calculation status B and then loads audited targets in status B. buildRebateTaskInfoArray groups
 * targets by a plugin-supplied key or by policy and times, and splits each group by its matching
 * parse rule. Each rule's targets are cut into batches of at most 5000, and each batch becomes one
 * task. A task takes its header ids, condition and KPI list from the batch's first target. Targets
 * whose rule id is not above zero are logged and get no task.
 */
package kd.mpscmm.msrcs.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.business.ExtPointServiceHelper;
import kd.mpscmm.msrcs.business.policyparserule.PolicyParseRuleHelper;
import kd.mpscmm.msrcs.common.util.CollectionUtil;
import kd.mpscmm.msrcs.common.util.DateUtil;
import kd.mpscmm.msrcs.common.util.DynamicObjectUtils;
import kd.mpscmm.msrcs.common.util.QueryUtil;
import kd.mpscmm.msrcs.engine.RebateEngine;
import kd.mpscmm.msrcs.engine.enginer.Kpi;
import kd.mpscmm.msrcs.engine.enginer.Ladder;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;
import kd.sdk.mpscmm.msrcs.extpoint.IRebatePlugin;

/**
 * 返利计算工具类
 */
public class RebateCalculateHelper {
    /**
     * Receives the no-matching-rule messages and group-key plugin failures.
     */
    private static Log logger = LogFactory.getLog(RebateCalculateHelper.class);

    /**
     * 单批返利计算的政策目标数量上限，超过则拆分为多个任务
     */
    private final static int MAXCALCULATEBATCHSIZE = 5000;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private RebateCalculateHelper() {
    }

    /**
     * 执行返利任务
     * @param rebateTargetFormId 返利目标表单 form id
     */
    public final static void executeRebateTask(String rebateTargetFormId, Object ...rebateTargetIdArray) {
        DynamicObject[] targetArray = null;
        // Explicit ids skip both the status update and the status filter, so any loadable record
        // is calculated; ids that load nothing are simply absent.
        if (rebateTargetIdArray != null && rebateTargetIdArray.length > 0) {
            /* 指定ID,能获取到的都计算 */
            targetArray = QueryUtil.loadArray(rebateTargetIdArray, rebateTargetFormId);
        } else {
            // Must run before the load below, which selects only status B; without it only targets
            // already in B would be calculated.
            updateRebateTargetCalculateStatus(rebateTargetFormId);

            targetArray = loadRebateTargetArray(rebateTargetFormId);
        }

        // Nothing loaded means no tasks are built and the engine is never fetched or run.
        if (targetArray == null || targetArray.length <= 0) return;

        // The plugin proxy is fetched once and reused for every target's group key.
        RebateTaskInfo[] rebateTaskArray = buildRebateTaskInfoArray(targetArray, rebateTargetFormId, ExtPointServiceHelper.getTargetGroupRebatePluginProxy());

        // 获取返利计算引擎
        RebateEngine rebateEngine = RebateEngine.get("rebate_channel_" + rebateTargetFormId);
        // 任务添加到返利计算引擎
        for (RebateTaskInfo rebateTaskInfo : rebateTaskArray) {
            // Tasks are queued first; none is calculated until run is called below.
            rebateEngine.addTask(rebateTaskInfo);
        }
        // 运行引擎
        rebateEngine.run();
    }

    /**
     * 更新返利目标计算状态【待计算->执行返利计算】
     *
     * @param rebateTargetFormId
     */
    public final static void updateRebateTargetCalculateStatus(String rebateTargetFormId) {
        // One timestamp serves both period bounds, so the window check uses a single instant.
        Date now = KDDateUtils.now();   // 当前时间

        // Skips targets already in B, C or D, so only targets in other statuses are switched and
        // saved.
        QFilter qf = new QFilter("calculatestatus", QCP.not_in, new Object[]{"B", "C", "D"});
        // Together with the next condition the window is inclusive: starttime <= now <= endtime.
        qf.and("endtime", QCP.large_equals, now);
        qf.and("starttime", QCP.less_equals, now);

        // Only calculatestatus is loaded, which is all that is changed and saved.
        DynamicObject[] rebateTargetArray = BusinessDataServiceHelper.load(rebateTargetFormId,
                "calculatestatus",
                qf.toArray());

        if (rebateTargetArray != null && rebateTargetArray.length > 0) {

            for (DynamicObject rebateTarget : rebateTargetArray) {
                // B is the status that loadRebateTargetArray selects.
                rebateTarget.set("calculatestatus", "B");
            }
            // 将执行状态保存进数据库
            SaveServiceHelper.save(rebateTargetArray);
        }
    }

    /**
     * 加载返利任务数据数组
     * @param rebateTargetFormId
     * @return
     */
    public final static DynamicObject[] loadRebateTargetArray(String rebateTargetFormId) {
        // Both conditions must hold: bill status C and calculation status B.
        QFilter qf = new QFilter("billstatus", QCP.equals, "C");    // 单据状态 审核
        qf.and("calculatestatus", QCP.equals, "B");                 // 计算状态 执行

        return QueryUtil.load(rebateTargetFormId, qf.toArray());
    }

    /**
     * 构造返利执行任务
     * @param rebateTargetArray
     * @return
     */
    public final static RebateTaskInfo[] buildRebateTaskInfoArray(DynamicObject[] rebateTargetArray, String rebateTargetFormId, PluginProxy<IRebatePlugin> pluginProxy) {
        // 分组,按照分组 构造返利任务返回
        Map<String, List<DynamicObject>> targetMap = getCalculateTargetMap(rebateTargetArray, pluginProxy);
        // Ten tasks per group is only a starting capacity; the list grows as needed.
        List<RebateTaskInfo> rebateTaskList =  new ArrayList<>(targetMap.size() * 10);

        // Rule partitioning happens inside each group, so one task never mixes targets from
        // different groups.
        for (List<DynamicObject> targetList : targetMap.values()) {
            // 解析规则扫描结果映射表
            Map<DynamicObject, List<DynamicObject>> groupByPolicyParseRuleTargetListMap = PolicyParseRuleHelper.getParseIdTargetDosMap(targetList);

            for (Map.Entry<DynamicObject, List<DynamicObject>> groupByPolicyParseRuleTargetListEntry : groupByPolicyParseRuleTargetListMap.entrySet()) {
                DynamicObject policyParseRule = groupByPolicyParseRuleTargetListEntry.getKey();
                // A rule whose id is zero or less is treated as no matching rule.
                long policyParseRuleId = policyParseRule.getLong("id");

                List<DynamicObject> tempTargetList = groupByPolicyParseRuleTargetListEntry.getValue();
                if (policyParseRuleId > 0) {
                    // 取到解析规则，按批次拆分构造返利任务
                    for (List<DynamicObject> batchTargetList : CollectionUtil.splitList(tempTargetList, MAXCALCULATEBATCHSIZE)) {
                        buildRebateTask(rebateTargetFormId, batchTargetList, rebateTaskList, policyParseRule);
                    }
                } else {
                    // 取不到解析规则
                    String targetNumberStr = String.join(",", tempTargetList.stream().map(r -> r.getString("billno")).limit(100).toArray(String[]::new));    // 输出100个单号，后面+...
                    String targetNumberStrPostfix = tempTargetList.size() > 100 ? " ..." : "";
                    logger.error(String.format("返利调度计划执行出现错误 : 政策目标(%1$s%2$s)没有查找到匹配的政策解析规则，已退出返利计算。", targetNumberStr, targetNumberStrPostfix));
                }
            }
        }

        return rebateTaskList.stream().toArray(RebateTaskInfo[]::new);
    }

    /**
     * 构造返利任务
     *
     * @param rebateTargetFormId
     * @param targetList
     */
    private final static void buildRebateTask(String rebateTargetFormId,
                                                 List<DynamicObject> targetList,
                                                 List<RebateTaskInfo> rebateTaskList,
                                                 DynamicObject policyParseRule) {
        // An empty batch adds no task.
        if (CollectionUtils.isEmpty(targetList)) return;

        // The task's header ids, condition and KPIs come only from this first target; the other
        // targets contribute only their ids below.
        DynamicObject target = targetList.get(0);

        // 阶梯判断基准、计算公式、返利级别、币种等信息按表头字段构造
        long judgeBasisId = DynamicObjectUtils.getDynamicObjectLPkValue(target, "nladdertype");     // 阶梯判断基准
        long rebateCalcFormulaId = DynamicObjectUtils.getDynamicObjectLPkValue(target, "nrebatetype");      // 阶梯计算公式
        long rebateClassId = DynamicObjectUtils.getDynamicObjectLPkValue(target, "nrebateclass"); // 返利级别
        // Header condition built from the parse rule and the first target's header fields.
        QFilter condition = PolicyParseRuleHelper.buildConditionMatchHeaderFilter(policyParseRule, target);

        long currencyId = DynamicObjectUtils.getDynamicObjectLPkValue(target, "currency"); // 币种

        // new RebateTaskInfo
        RebateTaskInfo rebateTaskInfo = RebateTaskInfo.newInstance(rebateTargetFormId, condition, rebateClassId, judgeBasisId, rebateCalcFormulaId, currencyId);

        rebateTaskInfo.setKpiList(buildKpiList(target, policyParseRule));   // 构造Kpi列表

        // 设置该任务需要计算的对象
        rebateTaskInfo.setRebateObjectIds(PolicyParseRuleHelper.getRebateFieldTargetIdMap(policyParseRule, targetList));

        rebateTaskList.add(rebateTaskInfo);
    }

    /**
     * Kpi列表
     *
     * @return
     */
    private final static List<Kpi> buildKpiList(DynamicObject target, DynamicObject policyParseRule) {
        // "A" gives one KPI for the whole target, "B" gives one KPI per entry group, and any other
        // value leaves the empty list.
        String calScopeType = target.getString("calscopetype");  // 计算范围标识

        // Keys are field names; an empty value marks a header field, as buildHeadLadder relies on.
        Map<String, String> sourceFieldEntryKeyMap = PolicyParseRuleHelper.getSourceFieldEntryKeyMap(target);

        List<Kpi> kpiList = new ArrayList<>(0);

        if ("A".equals(calScopeType)) {
            kpiList = buildCalAllTargetKpiList(target, sourceFieldEntryKeyMap, policyParseRule);
        } else if ("B".equals(calScopeType)) {
            kpiList = buildCalGroupTargetKpiList(target, sourceFieldEntryKeyMap, policyParseRule);
        }

        return kpiList;
    }


    private final static List<Kpi> buildCalGroupTargetKpiList(DynamicObject target, Map<String, String> sourceFieldEntryKeyMap, DynamicObject policyParseRule) {
        /*
         * 分组计算
         */

        String ladderIdentifier = "itemformulaentity";
        DynamicObjectCollection entries = target.getDynamicObjectCollection(ladderIdentifier); // 阶梯分录

        List<Kpi> kpiList = new ArrayList<>(entries.size());

        if (!CollectionUtils.isEmpty(entries)) {
            // 按分组字段分组
            Map<Integer, List<DynamicObject>> map = entries.stream().collect(Collectors.groupingBy(r -> r.getInt("group")));

            for (Map.Entry<Integer, List<DynamicObject>> entry : map.entrySet()) {
                Kpi kpi = Kpi.newGroupInstance(entry.getKey());

                kpi.setLadderIdentifier(ladderIdentifier);
                List<DynamicObject> groupedEntryList = entry.getValue();
                List<Ladder> ladderList = new ArrayList<>(groupedEntryList.size());
                for (DynamicObject groupedEntry : groupedEntryList) {
                    // The condition is set once per KPI, from the first entry in the group whose
                    // condition group yields a non-null filter.
                    if (kpi.getGroupCondition() == null) {
                        // 分组条件
                        QFilter groupCondition = PolicyParseRuleHelper.buildConditionMatchConditionGroupFilter(policyParseRule, DynamicObjectUtils.getDynamicObjectLPkValue(groupedEntry, "conditongroup"));

                        kpi.setGroupCondition(groupCondition);
                    }

                    // Group ladders hold only entry fields; unlike the whole-target path, no
                    // header fields are merged in.
                    ladderList.add(buildLadder(groupedEntry, sourceFieldEntryKeyMap));
                }

                kpi.setLadderList(ladderList);

                kpiList.add(kpi);
            }
        }
        return kpiList;
    }

    private final static List<Kpi> buildCalAllTargetKpiList(DynamicObject target, Map<String, String> sourceFieldEntryKeyMap, DynamicObject policyParseRule) {
        String ladderIdentifier = "formulaentity";

        List<Kpi> kpiList = new ArrayList<>(1);
        // Copies the entry collection into a plain list of ladder rows.
        List<DynamicObject> entryList = target.getDynamicObjectCollection(ladderIdentifier).stream().collect(Collectors.toList());

        // 构造单个KPI,不分组的
        Kpi kpi = new Kpi();
        kpi.setLadderIdentifier(ladderIdentifier);

        // 分组项，即所有的都满足
        QFilter groupCondition = PolicyParseRuleHelper.buildConditionMatchItemRangeEntryFilter(policyParseRule, target);
        kpi.setGroupCondition(groupCondition);

        List<Ladder> ladderList = new ArrayList<>(entryList.size());

        // 添加表头字段
        Map<String, Object> headLadder = buildHeadLadder(target, sourceFieldEntryKeyMap);

        for (DynamicObject entry : entryList) {
            Ladder ladder = buildLadder(entry, sourceFieldEntryKeyMap);
            // Header values are put after the entry values, so a key present in both ends up with
            // the header value.
            buildHeadLadder(ladder, headLadder);

            ladderList.add(ladder);
        }
        kpi.setLadderList(ladderList);

        kpiList.add(kpi);

        return kpiList;
    }


    private final static void buildHeadLadder(Ladder ladder, Map<String, Object> headLadder) {
        // A null ladder or an empty header map leaves the ladder unchanged.
        if (ladder != null && !CollectionUtils.isEmpty(headLadder)) {
            for (Map.Entry<String, Object> headLadderEntry : headLadder.entrySet()) {
                ladder.put(headLadderEntry.getKey(), headLadderEntry.getValue());
            }
        }
    }

    /**
     * 构造头阶梯
     * @param target
     * @param sourceFieldEntryKeyMap
     * @return
     */
    private final static Map<String, Object> buildHeadLadder(DynamicObject target, Map<String, String> sourceFieldEntryKeyMap) {
        // Returned as an empty map when the target is null or the field map is empty.
        Map<String, Object> headLadder = new HashMap<>(0);

        if (target != null && !CollectionUtils.isEmpty(sourceFieldEntryKeyMap)) {
            headLadder = new HashMap<>(sourceFieldEntryKeyMap.size());
            for (Map.Entry<String, String> sourceFieldEntryKeyEntry : sourceFieldEntryKeyMap.entrySet()) {
                // Only fields with no source entry are read from the target header.
                if (StringUtils.isEmpty(sourceFieldEntryKeyEntry.getValue())) {
                    // 字段来源分录为空，则该字段为政策目标表头字段
                    String ladderKey = sourceFieldEntryKeyEntry.getKey();
                    Object ladderValue = target.get(ladderKey);
                    headLadder.put(ladderKey, ladderValue);
                }
            }
        }

        return headLadder;
    }


    /**
     * 阶梯信息
     *
     * @param entityObject
     * @param sourceFieldEntryKeyMap
     * @return
     */
    private final static Ladder buildLadder(DynamicObject entityObject, Map<String, String> sourceFieldEntryKeyMap) {

        // Every property of the row's type is checked, and each whose name is a key in the map is
        // copied, whatever entry the map names for it. For example, with map {qty:"formulaentity",
        // amount:""}, a row having both qty and amount copies both.
        DataEntityPropertyCollection properties = entityObject.getDynamicObjectType().getProperties();

        Ladder ladder = new Ladder();

        /*
         * 只取来源字段映射中包含的属性
         */
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();

            if (sourceFieldEntryKeyMap.containsKey(propertyName)) {
                ladder.put(property.getName(), entityObject.get(property.getName()));
            }
        }

        return ladder;
    }


    /**
     * 获取目标分组 【扩展插件分组KEY，或 政策 + 起始时间 + 结束时间 + 修改时间】
     *
     * @param targetArray
     * @return
     */
    private final static Map<String, List<DynamicObject>> getCalculateTargetMap(DynamicObject[] targetArray, PluginProxy<IRebatePlugin> pluginProxy) {
        // 按照：政策、起始、结束、修改时间 分组
        if (targetArray != null && targetArray.length > 0) {
            // The key is computed per target, so plugins are called once for each target; targets
            // with equal keys form one list.
            return Arrays.stream(targetArray).collect(Collectors.groupingBy(r -> buildTargetGroupKey(r, pluginProxy)));
        }
        // Null or empty input gives no groups and therefore no tasks.
        return new HashMap<>(0);
    }

    /**
     * 构造政策目标分组KEY
     *
     * @param target
     * @return
     */
    private final static String buildTargetGroupKey(DynamicObject target, PluginProxy<IRebatePlugin> pluginProxy) {
        String targetGroupKey = null;

        // Plugins are consulted only when the proxy holds at least one.
        if (pluginProxy != null && !pluginProxy.getPlugins().isEmpty()) {
            try {
                // 调用扩展插件构造分组KEY
                List<String> targetGroupKeyList = pluginProxy.callReplaceIfPresent(p -> p.buildTargetGroupKey(target));

                // Empty strings are dropped before joining; a plugin result ["A", "", "B"] gives
                // the key "A#B".
                if (!CollectionUtils.isEmpty(targetGroupKeyList)) {
                    targetGroupKey = String.join("#",
                            targetGroupKeyList.stream().filter(r -> StringUtils.isNotEmpty(r)).toArray(String[]::new));
                }
            } catch (Exception e) {
                logger.error("业务扩展场景-返利政策目标分组 执行出错:", e);

                // Any plugin error is logged and rethrown as a business exception, which stops
                // task building.
                throw new KDBizException(e, new ErrorCode("RebateCalculateHelper.buildTargetGroupKey", "业务扩展场景-返利政策目标分组 执行出错"));
            }
        }

        // An empty or absent plugin key falls back to policy id, start, end and modify time joined
        // by "#". A result of [""] therefore filters down to "" and uses the fallback. Because
        // modify time is included, targets of the same policy and period that were saved at
        // different times end up in separate groups.
        return StringUtils.isEmpty(targetGroupKey) ? String.join("#",
                String.valueOf(DynamicObjectUtils.getDynamicObjectLPkValue(target, "policy")),
                DateUtil.getDateTimeFormat(target.getDate("starttime")),
                DateUtil.getDateTimeFormat(target.getDate("endtime")),
                DateUtil.getDateTimeFormat(target.getDate("modifytime")) // 修改时间
        ) : targetGroupKey;
    }
}
