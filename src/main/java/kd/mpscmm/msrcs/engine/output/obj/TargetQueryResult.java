/*
 * Pairs a flag saying whether a target lookup found something with the DynamicObject it returned;
 * the constructor sets both, and setters can replace either.
 */
package kd.mpscmm.msrcs.engine.output.obj;

import kd.bos.dataentity.entity.DynamicObject;

public class TargetQueryResult {

    private boolean isExist;

    private DynamicObject result;

    public TargetQueryResult(boolean isExist, DynamicObject result) {
        this.isExist = isExist;
        this.result = result;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public DynamicObject getResult() {
        return result;
    }

    public void setResult(DynamicObject result) {
        this.result = result;
    }
}
