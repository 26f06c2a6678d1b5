// Stand-in for the kd.bos platform: outcome of an operation (success flag, errors, bill numbers).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {
    private boolean success = true;
    private final boolean showMessage = true;
    private final List<IOperateInfo> errors = new ArrayList<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Adding an error makes the result unsuccessful. */
    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }

    /** Bill numbers of the data entities, keyed "0", "1", ... in their order. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    @Override
    public String toString() {
        return (success ? "success" : "failed " + errors) + " " + billNos;
    }
}
