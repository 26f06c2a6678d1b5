package kd.mpscmm.msrcs.engine.logger;

import java.io.Serializable;
import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msrcs.business.logger.RebateLoggerServiceHelper;
import kd.mpscmm.msrcs.common.model.TaskResult;

public class RebateLogger implements Serializable {

    private String taskNo;
    private String opType;
    private DynamicObject mainTaskInfo;

    public void readyTask(String taskNo, String opType, String desc) {
        this.taskNo = taskNo;
        this.opType = opType;
        this.mainTaskInfo =
            RebateLoggerServiceHelper.createNewTask(taskNo, opType, desc);
    }

    public void setTaskRunning(String msg) {
        _setStatus("B", msg);
    }

    /**
     * 任务出错
     * <p>
     * 输出返点出错数量与记录
     *
     * @param taskResult
     *            任务结果
     */
    public void setTaskError(TaskResult taskResult) {
        this.mainTaskInfo.set("failcount", taskResult.getErrorCount());
        String errorMsg = MessageFormat
            .format("有错误，共有{0}个任务出错，\n 出错信息{1}", taskResult.getErrorCount(), taskResult.getErrMsg());
        setTaskError(errorMsg);

    }

    /**
     * 任务出错
     * <p>
     * 输出错误信息
     * 
     * @param errorMsg
     *            错误信息
     */
    public void setTaskError(String errorMsg) {
        _setStatus("C", errorMsg);
    }

    /**
     * 任务执行完成
     */
    public void setTaskFinish() {
        _setStatus("Z", "运行结束");
    }

    public void setTotalCount(int totalCount) {
        this.mainTaskInfo.set("taskcount", totalCount);
        appendDesc(MessageFormat.format("总共有{0}个计算任务", totalCount));
    }

    public void appendDesc(String desc) {
        _appendDesc(desc);
        SaveServiceHelper.save(new DynamicObject[] { this.mainTaskInfo });
    }

    public void _appendDesc(String desc) {
        if (desc != null) {
            String now = TimeServiceHelper.formatUserNow();
            this.mainTaskInfo.set("detail",
                this.mainTaskInfo.getString("detail") + "\n" + now + " " + desc);
        }
    }

    private void _setStatus(String status, String msg) {
        this.mainTaskInfo.set("status", status);
        if (status.equalsIgnoreCase("C") || status.equalsIgnoreCase("Z")) {
            this.mainTaskInfo.set("endtime", TimeServiceHelper.now());
        }
        _appendDesc(msg);
        SaveServiceHelper.save(new DynamicObject[] { this.mainTaskInfo });
    }

    /**
     * Getter method for property taskNo.
     *
     * @return property value of taskNo
     */
    public String getTaskNo() {
        return taskNo;
    }

    /**
     * Setter method for property taskNo.
     *
     * @param taskNo
     *            value to be assigned to property taskNo
     */
    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    /**
     * Getter method for property opType.
     *
     * @return property value of opType
     */
    public String getOpType() {
        return opType;
    }

    /**
     * Setter method for property opType.
     *
     * @param opType
     *            value to be assigned to property opType
     */
    public void setOpType(String opType) {
        this.opType = opType;
    }

}
