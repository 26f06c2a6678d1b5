/*
 * Runs a queued list of rebate tasks under a named run mark. run checks and sets the engine name
 * as running, opens a main task log, executes each task with its own sub-task log, then closes the
 * main log as finished or in error. Failures are caught per task and tallied in a TaskResult, so
 * one failing task does not stop the rest. The queue and the running mark are cleared in a finally
 * block, even when the run throws.
 */
package kd.mpscmm.msrcs.engine;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msrcs.common.model.TaskResult;
import kd.mpscmm.msrcs.engine.common.TaskStatusManager;
import kd.mpscmm.msrcs.engine.enginer.RebateEnginerFactory;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;
import kd.mpscmm.msrcs.engine.logger.RebateLogger;
import kd.mpscmm.msrcs.engine.logger.RebateSubTaskLogger;

/**
 * 返利计算引擎
 * <p>
 * 同名引擎同一时间只允许一次运行；每次运行记录一个主任务（msrcs_task），
 * 每个返利任务按政策目标记录子任务（msrcs_subtask），单个任务出错不影响其他任务
 * <p>
 * 不变更政策目标的计算状态：生效期内的目标保持“需要计算”（B），每次调度重新计算并更新已有的输出单据
 */
public class RebateEngine {

    private static Log logger = LogFactory.getLog(RebateEngine.class);

    /**
     * 引擎名称，运行状态以此为标识
     */
    private final String engineName;

    /**
     * 待运行的返利任务
     */
    private final List<RebateTaskInfo> taskList = new ArrayList<>(10);

    private RebateEngine(String engineName) {
        this.engineName = engineName;
    }

    /**
     * 获取返利计算引擎
     *
     * @param engineName 引擎名称，如 rebate_channel_ + 政策目标表单标识
     * @return 返利计算引擎
     */
    public static RebateEngine get(String engineName) {
        // Each call builds a new instance with an empty queue; exclusion between runs comes from
        // TaskStatusManager keyed by the name, not from sharing this object.
        return new RebateEngine(engineName);
    }

    /**
     * 添加返利任务
     *
     * @param rebateTaskInfo 返利任务
     */
    public void addTask(RebateTaskInfo rebateTaskInfo) {
        if (rebateTaskInfo != null) {
            taskList.add(rebateTaskInfo);
        }
    }

    /**
     * 运行全部任务
     * <p>
     * 同名引擎运行中时拒绝运行
     */
    public void run() {
        // This throws before readyRun, so a rejected run does not reach the finally block below
        // and leaves the running engine's status in place.
        if (TaskStatusManager.isRun(engineName)) {
            throw new KDBizException(String.format("返利计算[%s]正在运行中，请稍后再试。", engineName));
        }
        TaskStatusManager.readyRun(engineName);
        try {
            RebateLogger rebateLogger = new RebateLogger();
            // The main task id is generated once per run; runTask stamps it on each task so that
            // every sub-task refers to it.
            String mainTaskNo = DB.genStringId("msrcs_task");
            rebateLogger.readyTask(mainTaskNo, engineName, "返利计算准备");
            rebateLogger.setTotalCount(taskList.size());
            rebateLogger.setTaskRunning("返利计算运行中");

            TaskResult taskResult = new TaskResult();
            for (RebateTaskInfo rebateTaskInfo : taskList) {
                runTask(mainTaskNo, rebateTaskInfo, taskResult);
            }

            // One failed task is enough to mark the whole main task as in error, with the joined
            // messages from TaskResult; otherwise it is marked finished.
            if (taskResult.getErrorCount() > 0) {
                rebateLogger.setTaskError(taskResult);
            } else {
                rebateLogger.setTaskFinish();
            }
        } finally {
            // Clearing the queue means the tasks added for this run are not run again on a later
            // call.
            taskList.clear();
            TaskStatusManager.endRun(engineName);
        }
    }

    /**
     * 运行单个任务，出错时终止该任务的子任务并记录错误
     */
    private void runTask(String mainTaskNo, RebateTaskInfo rebateTaskInfo, TaskResult taskResult) {
        // The ids are set on the task before its log is created and before it executes. The count
        // is raised outside the try, so each task is counted once and ends as either a success or
        // an error.
        String subTaskNo = DB.genStringId("msrcs_subtask");
        rebateTaskInfo.setMainTaskid(mainTaskNo);
        rebateTaskInfo.setTaskId(subTaskNo);
        taskResult.addCount();
        try {
            RebateSubTaskLogger.batchAddNewLog(mainTaskNo, subTaskNo, rebateTaskInfo);
            TaskStatusManager.setRun(engineName);
            RebateEnginerFactory.get().execute(rebateTaskInfo);
            RebateSubTaskLogger.upbateSuccessIfIsReadyForEnd(mainTaskNo, subTaskNo, "运行结束");
            taskResult.addSuccess();
        } catch (Exception e) {
            logger.error(String.format("返利计算任务[%s]出错：%s", subTaskNo, e.getMessage()), e);
            RebateSubTaskLogger.batchUpdateLogForTermination(mainTaskNo, subTaskNo, "返利计算任务出错", e);
            taskResult.addError(String.format("任务[%s]：%s", subTaskNo, e.getMessage()));
        }
    }
}
