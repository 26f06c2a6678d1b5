/*
 * Static entry points for rebate task logging that pass every argument straight to
 * RebateLoggerService: create a main task, create a detail task under it, then record a sub task's
 * status and message.
 */
package kd.mpscmm.msrcs.business.logger;

import kd.bos.dataentity.entity.DynamicObject;

public class RebateLoggerServiceHelper {

    public static final DynamicObject createNewTask(String taskNo, String optype, String desc) {
        return RebateLoggerService.createNewTask(taskNo, optype, desc);
    }

    public static final DynamicObject createNewTaskDetail(String mainTaskNo, String taskNo, long sourceId, String sourceNo) {
        return RebateLoggerService.createNewSubTask(mainTaskNo, taskNo,sourceId, sourceNo);
    }

    public static final void logSubTask(String taskNo, String status, String msg){
        RebateLoggerService.logSubTask(taskNo, status, msg);
    }
}
