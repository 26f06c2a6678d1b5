/*
 * Scheduled job entry point. It ignores the request context and params and passes the
 * rebate-target form id to RebateCalculateHelper to start the calculation.
 */
package kd.mpscmm.msrcs.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.mpscmm.msrcs.business.policyparserule.PolicyParseRuleHelper;

/**
 * 返利计算调度任务：计算政策目标（occpic_rebatetarget）的返利
 */
public class RebateCalculateTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        RebateCalculateHelper.executeRebateTask(PolicyParseRuleHelper.REBATETARGETOBJECT);
    }
}
