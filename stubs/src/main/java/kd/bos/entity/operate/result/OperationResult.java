// Stand-in for the kd.bos platform: outcome of an operation (success flag, errors, bill numbers).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's operations do not fail: no validator of the callers reports an error. */
public class OperationResult {
    private final Map<Object, String> billNos = new LinkedHashMap<>();

    /**
     * Fixed true here, while the platform's result is false once an operation fails.
     */
    public boolean isSuccess() {
        return true;
    }

    public boolean isShowMessage() {
        return true;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>();
    }

    /** Bill numbers of the data entities, keyed "0", "1", ... in their order. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    @Override
    public String toString() {
        return "success " + billNos;
    }
}
