/*
 * Exercises the policy-parse-rule helper on policyparserule-data.json, which is reloaded before
 * every test, so rule changes saved by one test do not reach the next. The nested groups cover
 * four areas: assigning targets to rules, mapping target ids to rules and variables, mapping
 * rebate-object ids to targets, and building query filters from rule conditions. Filter tests
 * judge a filter by the rebate-model ids it selects, not by its text. Small helpers load targets
 * and rules by id and reduce the results to id sets.
 */
package kd.mpscmm.msrcs.business.policyparserule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msrcs.TestData;
import kd.mpscmm.msrcs.common.util.QueryUtil;

/**
 * 政策解析规则：政策目标与规则的匹配、返利对象映射、条件过滤的构建
 */
class PolicyParseRuleHelperTest {

    private static final String TARGET = "occpic_rebatetarget";

    @BeforeEach
    void loadData() {
        TestData.load("/policyparserule-data.json");
    }

    /**
     * Wraps the array that QueryUtil.loadArray returns; callers that use get(0) pass a single id.
     */
    private static List<DynamicObject> targets(Long... ids) {
        return Arrays.asList(QueryUtil.loadArray(ids, TARGET));
    }

    /**
     * Loads one rule through an id equality filter.
     */
    private static DynamicObject rule(long id) {
        return QueryUtil.loadSingle("msrcs_policyparserule", new QFilter("id", "=", id).toArray());
    }

    /**
     * Sets let the assertions ignore order and duplicates.
     */
    private static Set<Long> ids(Collection<DynamicObject> objs) {
        return objs.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
    }

    /** 过滤条件在返利模型数据上选中的行 */
    private static Set<Long> modelRowsSelectedBy(QFilter filter) {
        // Runs the filter as a query on msrcs_rebatemodel that selects only id, so expectations
        // can be written as model row ids such as 3001.
        return ids(QueryServiceHelper.query("msrcs_rebatemodel", "id", filter.toArray()));
    }

    @Nested
    class ParseIdTargetDosMap {

        @Test
        void targetsGoToTheEnabledRuleWhoseSchemeAndFilterTheyMatchAndTheRestToAnEmptyRule() {
            Map<DynamicObject, List<DynamicObject>> map =
                PolicyParseRuleHelper.getParseIdTargetDosMap(targets(1001L, 1002L, 1003L, 1004L, 1005L));

            // Each key must be a rule data package, and the test checks its entity type. Each
            // entry is then reduced to rule id -> target ids, and the expected map puts the
            // unmatched target under id 0.
            Map<Long, Set<Long>> byRule = new HashMap<>();
            for (Map.Entry<DynamicObject, List<DynamicObject>> entry : map.entrySet()) {
                assertEquals("msrcs_policyparserule", entry.getKey().getDynamicObjectType().getName());
                byRule.put(entry.getKey().getLong("id"), ids(entry.getValue()));
            }
            // 101: 方案1且计算范围为全员；102: 方案2无过滤方案；1002 属方案1但不满足过滤方案；停用的103不参与
            assertEquals(Map.of(101L, Set.of(1001L, 1005L), 102L, Set.of(1003L, 1004L), 0L, Set.of(1002L)), byRule);
        }

        @Test
        void withoutAnEnabledRuleTheTargetsAreRefused() {
            // Disables both enabled rules and saves them, so no rule is left that could take
            // target 1001.
            DynamicObject[] rules = QueryUtil.load("msrcs_policyparserule", new QFilter("enable", "=", "1").toArray());
            assertEquals(2, rules.length);
            for (DynamicObject rule : rules) {
                rule.set("enable", "0");
            }
            SaveServiceHelper.save(rules);

            KDBizException e = assertThrows(KDBizException.class,
                () -> PolicyParseRuleHelper.getParseIdTargetDosMap(targets(1001L)));
            // Only part of the message is checked; the full text is passed as the failure message.
            assertTrue(e.getMessage().contains("未启用政策对象"), e.getMessage());
        }

        @Test
        void noTargetsGiveNoMap() {
            // An empty list gives null, not an empty map.
            assertNull(PolicyParseRuleHelper.getParseIdTargetDosMap(List.of()));
        }
    }

    @Nested
    class TargetIdsToRules {

        @Test
        void targetIdsGoToTheEnabledRuleTheyMatchAndTheRestAreLeftOut() {
            // Unlike the map keyed by rule objects, this id-based form leaves out the unmatched
            // target 1002 instead of putting it under 0.
            Map<Long, Set<Long>> map = PolicyParseRuleHelper.getPolicParseMap(
                new HashSet<>(Set.of(1001L, 1002L, 1003L, 1004L, 1005L)));
            assertEquals(Map.of(101L, Set.of(1001L, 1005L), 102L, Set.of(1003L, 1004L)), map);
        }

        @Test
        void aTargetsRuleGivesItsVariablesFromTheTargetKeyedBySourceColumn() {
            // Expects a single entry, rebatepercent -> per, for target 1003, which rule 102 takes.
            assertEquals(Map.of("rebatepercent", "per"), PolicyParseRuleHelper.getSourceFieldVarMap(targets(1003L).get(0)));
        }

        @Test
        void aTargetNoRuleFitsIsRefused() {
            // Target 1002 matched no rule in the first group, so asking for its variables raises
            // an error that names it as T1002.
            KDBizException e = assertThrows(KDBizException.class,
                () -> PolicyParseRuleHelper.getSourceFieldVarMap(targets(1002L).get(0)));
            assertTrue(e.getMessage().contains("政策目标[T1002]未匹配到政策解析规则"), e.getMessage());
        }
    }

    @Nested
    class RebateFieldTargetIdMap {

        @Test
        void plainBaseDataMapsItsIdToTheTargetAndSkipsTargetsOutsideTheRule() {
            // Target 1002 is not under rule 101 and is skipped; the other two map their
            // rebate-object id, as text, to their target id.
            Map<String, Long> map = PolicyParseRuleHelper.getRebateFieldTargetIdMap(rule(101),
                targets(1001L, 1002L, 1005L));
            assertEquals(Map.of("501", 1001L, "502", 1005L), map);
        }

        @Test
        void controlledBaseDataMapsItsMasterIdToTheTarget() {
            // Under rule 102 the keys are master ids (600 and 610), not the targets' own base data
            // ids.
            Map<String, Long> map = PolicyParseRuleHelper.getRebateFieldTargetIdMap(rule(102),
                targets(1003L, 1004L));
            assertEquals(Map.of("600", 1003L, "610", 1004L), map);
        }

        @Test
        void twoTargetsForTheSameRebateObjectAreRefused() {
            // 1003 与 1006 的客户分属两个组织，但主数据相同
            KDBizException e = assertThrows(KDBizException.class,
                () -> PolicyParseRuleHelper.getRebateFieldTargetIdMap(rule(102), targets(1003L, 1006L)));
            // The duplicate check works on master id, so two customer rows that share one master
            // id collide, and the message names the field benifitcustomer.
            assertTrue(e.getMessage().contains("存在重复的返利对象:benifitcustomer"), e.getMessage());
        }
    }

    @Nested
    class ConditionMatchFilters {

        @Test
        void headerConditionsMatchModelRowsByMasterIdOrByPk() {
            // The filter is built from rule 101's header conditions, with values taken from target
            // 1001.
            QFilter filter = PolicyParseRuleHelper.buildConditionMatchHeaderFilter(rule(101), targets(1001L).get(0));
            assertNotNull(filter);
            // 客户按主数据匹配（3002 为另一组织下的同一客户），币别按主键匹配
            assertEquals(Set.of(3001L, 3002L), modelRowsSelectedBy(filter));
        }

        @Test
        void headerConditionsWithoutValuesOnTheTargetAreLeftOut() {
            // Target 1005 has no values for those conditions, so no filter is built; a null rule
            // also gives null rather than an exception.
            assertNull(PolicyParseRuleHelper.buildConditionMatchHeaderFilter(rule(101), targets(1005L).get(0)));
            assertNull(PolicyParseRuleHelper.buildConditionMatchHeaderFilter(null, targets(1005L).get(0)));
        }

        @Test
        void aHeaderConditionOnAFieldTheTargetLacksIsRefused() {
            DynamicObject rule = rule(101);
            // Points the first condition row at a column the target does not have; the change
            // stays in memory and is not saved.
            rule.getDynamicObjectCollection("entryentity").get(0).set("policycol", "nosuchfield");
            KDBizException e = assertThrows(KDBizException.class,
                () -> PolicyParseRuleHelper.buildConditionMatchHeaderFilter(rule, targets(1001L).get(0)));
            // The error message carries the bad column name in brackets.
            assertTrue(e.getMessage().contains("[nosuchfield]"), e.getMessage());
        }

        @Test
        void itemRangeRowsAreMergedIntoOneInFilterOnMasterIds() {
            // All item-range rows of the target become one IN filter over master ids, so copies of
            // the same material under other organizations are also selected.
            QFilter filter = PolicyParseRuleHelper.buildConditionMatchItemRangeEntryFilter(rule(101),
                targets(1001L).get(0));
            assertNotNull(filter);
            // 范围物料 701(主数据700)、702(主数据720)；703 为另一组织下的物料一，704 不在范围内
            assertEquals(Set.of(3001L, 3002L, 3003L), modelRowsSelectedBy(filter));
        }

        @Test
        void anItemRangeConditionThatExcludesKeepsItsExclusionForTheMergedValues() {
            DynamicObject rule = rule(101);
            // Changing the third condition row to not in turns the merged list into an exclusion,
            // so only 3004, which is outside the range, remains.
            rule.getDynamicObjectCollection("entryentity").get(2).set("matchmode", "not in");
            QFilter filter = PolicyParseRuleHelper.buildConditionMatchItemRangeEntryFilter(rule, targets(1001L).get(0));
            assertEquals(Set.of(3004L), modelRowsSelectedBy(filter));
        }

        @Test
        void anIncludingConditionGroupRowAfterAnExcludingOneMatchesByEquality() {
            DynamicObject rule = rule(101);
            DynamicObject condition = rule.getDynamicObjectCollection("entryentity").get(2);
            condition.set("conditiontype", "C");
            // Row 2 is set to type C with match mode =, and the filter is then built from
            // condition group 801 rather than from a target.
            condition.set("matchmode", "=");
            // 801：排除物料四，包括物料一
            QFilter filter = PolicyParseRuleHelper.buildConditionMatchConditionGroupFilter(rule, 801L);
            assertEquals(Set.of(3001L, 3002L), modelRowsSelectedBy(filter));
        }

        @Test
        void aTargetWithoutItemRangeRowsGivesNoFilter() {
            // Target 1005 has no item-range rows, so no filter is built.
            assertNull(PolicyParseRuleHelper.buildConditionMatchItemRangeEntryFilter(rule(101),
                targets(1005L).get(0)));
        }
    }
}
