/*
 * Mutable flag passed to handlers; it starts as true, and a handler sets it to false to stop
 * further processing.
 */
package kd.mpscmm.msrcs.engine.output.obj;

/**
 * 是否继续处理的标记，传入各处理方法，由其设置为不再继续
 */
public class Continue {
    /**
     * 是否继续，默认继续
     */
    private boolean isContinue = true;

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }
}
