/*
 * Tracks the progress of rebate subtasks in the msrcs_subtask records and the t_msrcs_subtask
 * table. getLogger finds the result-row column that holds the rebate object id. record maps each
 * row's object id to its rebate target id through RebateTaskInfo.getRebateObjectIds and counts
 * totals and successes per target. commitRecord then writes those counts in one batch. log appends
 * messages to a single subtask record, which only the three-argument getLogger loads. The static
 * helpers create and update subtask rows directly by main task and subtask number.
 */
package kd.mpscmm.msrcs.engine.logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.business.logger.RebateLoggerServiceHelper;
import kd.mpscmm.msrcs.common.model.TaskResult;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;

public class RebateSubTaskLogger {
    /**
     * Counts per rebate target id. Object ids absent from the id map are counted under a null key.
     */
    private final Map<Long, TaskResult> _resultMap = new HashMap<>();
    /**
     * Stays -1 until getLogger resolves it from the RowMeta, so record expects an instance built
     * by getLogger.
     */
    private int _rebateObjectFieldIndex = -1;
    private RebateTaskInfo _rebateTaskInfo;
    /**
     * Stays null when the two-argument getLogger is used, which turns every log call into a no-op.
     */
    private DynamicObject _logDynamicObject;

    /**
     * 获取log
     * 
     * @param rebateTaskInfo 返点任务信息
     * @param rowMeta 结果字段
     * @return 日志
     */
    public static final RebateSubTaskLogger getLogger(RebateTaskInfo rebateTaskInfo, RowMeta rowMeta) {
        RebateSubTaskLogger rebateSubTaskLogger = new RebateSubTaskLogger();
        // The column is resolved once here, so record can read each row by index.
        rebateSubTaskLogger._rebateObjectFieldIndex = rowMeta.getFieldIndex(rebateTaskInfo.getRebateObjectFieldId());
        rebateSubTaskLogger._rebateTaskInfo = rebateTaskInfo;
        return rebateSubTaskLogger;
    }

    /**
     * 加载子单单据
     *
     * @param rebateTaskInfo 返点任务信息
     * @param rowMeta 结果集定义
     * @param rebateObjectPkValue 返点单据ID
     * @return 返点子单日志
     */
    public static final RebateSubTaskLogger getLogger(RebateTaskInfo rebateTaskInfo, RowMeta rowMeta,
        Object rebateObjectPkValue) {
        RebateSubTaskLogger rebateSubTaskLogger = getLogger(rebateTaskInfo, rowMeta);
        rebateSubTaskLogger._logDynamicObject = rebateSubTaskLogger._loadLogData(rebateObjectPkValue);
        return rebateSubTaskLogger;
    }

    /**
     * 单条记录
     *
     * @param rowX 返点数据
     * @param isOk 是否成功
     */
    public void record(RowX rowX, boolean isOk) {
        // The value is read as a string because the keys of getRebateObjectIds are strings.
        String rebateObjectId = rowX.getString(_rebateObjectFieldIndex);
        _count(rebateObjectId, isOk);
    }

    public void commitRecord() {
        // Only targets that received at least one record appear here, so targets with no rows are
        // left unchanged by the update below.
        List<Long> sourceIds =
            _resultMap.keySet().stream().collect(Collectors.toList());
        List<Object[]> paramsList = new ArrayList<>(sourceIds.size());
        String taskno = _rebateTaskInfo.getTaskId();
        for (Long sourceId : sourceIds) {
            Object[] param = new Object[5];
            TaskResult taskResult = _resultMap.get(sourceId);
            if (taskResult != null) {
                param[0] = taskResult.getCount();// 记录数
                param[1] = taskResult.getSuccessCount();// 成功数
            } else {
                param[0] = 0;// 记录数
                param[1] = 0;// 成功数
            }
            // Status "B" is written for each recorded target, together with its record and success
            // counts.
            param[2] = "B";
            param[3] = taskno;
            param[4] = sourceId;
            paramsList.add(param);
        }
        String sql =
            "update t_msrcs_subtask set frecords = ? ,fsuccess = ? , fstatus= ?  where ftaskno=? and fsourceid=?";
        // Each parameter array matches one row by task number and source id, in the order of the
        // placeholders in the SQL.
        DB.executeBatch(new DBRoute("scm"), sql, paramsList);
    }

    /**
     * 记录log
     *
     * @param status log状态
     * @param exception 异常信息
     */
    public void log(String status, Exception exception) {
        // The message and the full stack trace are appended as text.
        log(status, _getExceptionMsg(exception));
    }

    /**
     * 记录log
     *
     * @param status log状态
     * @param message log内容
     */

    public void log(String status, String message) {
        if (_logDynamicObject == null) {
            return;
        }
        // 记录错误 Done =》Error 保证不被覆盖
        if (status != null) {
            // Once the stored status is "C" in any case, it stays "C", so a later "Z" cannot hide
            // an error. The end time is still refreshed below.
            _logDynamicObject.set("status", _logDynamicObject.getString("status").equalsIgnoreCase("c") ? "C"
                : status);
            // The end time is set whenever the passed status is C or Z, even when the stored
            // status is kept as C.
            if ((status.equalsIgnoreCase("c")) || (status.equalsIgnoreCase("z"))) {
                _logDynamicObject.set("endtime", TimeServiceHelper.now());
            }
        }
        // 字符串长度限制
        String detail = _logDynamicObject.getString("detail")
            + (StringUtils.isNotEmpty(_logDynamicObject.getString("detail")) ? ("\n") : "") + message;
        // Only the first 2000 characters are kept. For example, 1990 existing characters plus a
        // 30-character message store just 2000, and later messages are dropped.
        _logDynamicObject.set("detail", detail.length() > 2000 ? detail.substring(0, 2000) : detail);
        SaveServiceHelper.save(new DynamicObject[] {_logDynamicObject});
    }

    private void _count(String rebateObjectId, boolean isOk) {
        // The target id is looked up by object id, so rows sharing a target add to the same
        // counter.
        Long rebateTargetId = _rebateTaskInfo.getRebateObjectIds().get(rebateObjectId);
        TaskResult taskResult = _resultMap.get(rebateTargetId);
        if (taskResult == null) {
            taskResult = new TaskResult();
            _resultMap.put(rebateTargetId, taskResult);
        }
        taskResult.addCount();
        if (isOk) {
            taskResult.addSuccess();
        }
    }

    /**
     * 批量新增子任务
     *
     * @param mainTaskId 主任务ID
     * @param subTaskId 子任务ID
     * @param rebateTaskInfo 任务信息
     */
    public static void batchAddNewLog(String mainTaskId, String subTaskId, RebateTaskInfo rebateTaskInfo) {
        // One detail row is created per map value, so two object ids pointing to the same target
        // create two rows.
        List<Long> sourceIds =
            rebateTaskInfo.getRebateObjectIds().values().stream().collect(Collectors.toList());
        String sourceTargetFormId = rebateTaskInfo.getRebateTargetFormId();
        List<DynamicObject> dataList = new ArrayList<>();
        if (sourceIds != null && !sourceIds.isEmpty()) {
            // 查询返点对象信息
            QFilter filter = new QFilter("id", "in", sourceIds);
            // Only billno is loaded. A target missing from the cache gets a single space as its
            // number.
            Map<Object, DynamicObject> numberMap =
                BusinessDataServiceHelper.loadFromCache(sourceTargetFormId,
                    "billno", filter.toArray(), null);
            for (Long sourceId : sourceIds) {
                dataList.add(RebateLoggerServiceHelper.createNewTaskDetail(mainTaskId, subTaskId,
                    sourceId, (numberMap.get(sourceId) != null)
                        ? numberMap.get(sourceId).getString("billno")
                        : " "));
            }
        } else {
            // With no targets, one placeholder row with source id 0 is still saved.
            dataList.add(RebateLoggerServiceHelper.createNewTaskDetail(mainTaskId, subTaskId, 0L, " "));
        }

        SaveServiceHelper.save(dataList.toArray(new DynamicObject[dataList.size()]));
    }

    /**
     * 紧急终止，批量更新子任务
     *
     * @param mainTaskId 主任务ID
     * @param subTaskId 子任务ID
     * @param message 错误消息
     * @param e 异常信息
     */
    public static void batchUpdateLogForTermination(String mainTaskId, String subTaskId, String message,
        Exception e) {
        List<Object[]> paramsList = new ArrayList<>(1);
        Object[] param = new Object[4];
        // The detail combines the caller's message with the exception text and stack trace.
        param[0] = message + "\n" + _getExceptionMsg(e);// 细节
        param[1] = TimeServiceHelper.now();// 结束时间
        param[2] = mainTaskId;
        param[3] = subTaskId;
        paramsList.add(param);
        String sql =
            "update t_msrcs_subtask set fstatus = 'D',fdetail=?,fendtime=?  where fmaintaskno = ? and ftaskno= ? ";

        DB.executeBatch(new DBRoute("scm"), sql, paramsList);
    }

    /**
     * Overwrites the status of the matching subtask row with the value given, without checking its
     * current status.
     */
    public static void batchUpdateLog(String mainTaskId, String subTaskId, String status) {
        List<Object[]> paramsList = new ArrayList<>(1);
        Object[] param = new Object[3];
        param[0] = status;// 状态
        param[1] = mainTaskId;
        param[2] = subTaskId;
        paramsList.add(param);
        String sql = "update t_msrcs_subtask set fstatus = ?  where fmaintaskno = ? and ftaskno= ? ";

        DB.executeBatch(new DBRoute("scm"), sql, paramsList);
    }

    /**
     * 完结任务
     * <p>
     * 注意 ：仅仅更改状态为A的任务
     * 
     * @param mainTaskId 主任务ID
     * @param subTaskId 子任务ID
     * @param message 细节
     */
    public static void upbateSuccessIfIsReadyForEnd(String mainTaskId, String subTaskId, String message) {
        List<Object[]> paramsList = new ArrayList<>(1);
        Object[] param = new Object[4];
        param[0] = TimeServiceHelper.now();// 结束时间
        param[1] = message;// 细节
        param[2] = mainTaskId;
        param[3] = subTaskId;
        paramsList.add(param);
        String sql =
            "update t_msrcs_subtask set fstatus = 'Z', fendtime=? ,fdetail=? where fmaintaskno = ? and ftaskno= ? and fstatus='A'";

        DB.executeBatch(new DBRoute("scm"), sql, paramsList);
    }

    /**
     * 加载子记录单据
     * 
     * @param rebateObjectPkValue 返点ID
     * @return 子任务日志单据
     */
    private DynamicObject _loadLogData(Object rebateObjectPkValue) {
        // The primary key is converted to a string to match the map keys. An unknown key yields a
        // null source id in the filter.
        Long rebateTargetId = _rebateTaskInfo.getRebateObjectIds().get(rebateObjectPkValue.toString());
        QFilter qfilter = new QFilter("taskno", "=", _rebateTaskInfo.getTaskId());
        qfilter = qfilter.and(new QFilter("sourceid", "=", rebateTargetId));
        return BusinessDataServiceHelper.loadSingleFromCache("msrcs_subtask", qfilter.toArray());
    }

    /**
     * Builds the text as the exception message followed by one stack frame per line.
     */
    private static String _getExceptionMsg(Exception exception) {
        StringBuilder errorMsg = new StringBuilder(100);
        errorMsg.append(exception.getMessage()).append("\n");
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            errorMsg.append(stackTraceElement.toString()).append("\n");
        }
        return errorMsg.toString();
    }

}
