/*
 * Counts the outcome of a batch of tasks. Callers add one to the record count per task, then add
 * either a success or an error, and error texts are kept so they can be reported together.
 */
package kd.mpscmm.msrcs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务执行结果计数器
 */
public class TaskResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录数
     */
    private int count;

    /**
     * 成功数
     */
    private int successCount;

    /**
     * 出错数
     */
    private int errorCount;

    /**
     * 出错信息
     */
    private final List<String> errMsgs = new ArrayList<>(0);

    /**
     * 记录数加一
     */
    public void addCount() {
        count++;
    }

    /**
     * 成功数加一
     */
    public void addSuccess() {
        successCount++;
    }

    /**
     * 记录一次出错，出错数加一
     *
     * @param msg 出错信息
     */
    public void addError(String msg) {
        // The error count rises even when msg is null, so getErrorCount can exceed the number of
        // lines in getErrMsg.
        errorCount++;
        if (msg != null) {
            errMsgs.add(msg);
        }
    }

    public int getCount() {
        return count;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    /**
     * 获取出错信息
     *
     * @return 各条出错信息，按换行分隔
     */
    public String getErrMsg() {
        // Gives an empty string when no message was recorded; e.g. messages "a" and "b" give
        // "a\nb".
        return String.join("\n", errMsgs);
    }
}
