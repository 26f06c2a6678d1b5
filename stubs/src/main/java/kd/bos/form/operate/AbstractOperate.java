// Stand-in for the kd.bos platform: an operation started from a form (its key and view).
package kd.bos.form.operate;

public abstract class AbstractOperate {
    private final String operateKey;
    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
