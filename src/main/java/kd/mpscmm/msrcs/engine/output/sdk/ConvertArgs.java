/*
 * Mutable argument whose cancel flag starts as false; setting it to true asks that the current
 * bill not be saved.
 */
package kd.mpscmm.msrcs.engine.output.sdk;

/**
 * 单据转换表头比较参数
 */
public class ConvertArgs {
    /**
     * 是否取消本单据的保存
     */
    private boolean cancel = false;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
