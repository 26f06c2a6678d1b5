// Stand-in for the kd.bos platform: the functions the conversion (BOTP) runtime adds to the common ones.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.function.FunctionTypes;

public class ConvertFuncLoader {

    /** Conversion functions; the stand-in has one: currentdate(), the date of the run. */
    public static FunctionTypes loadBizCloudFuncTypes() {
        FunctionTypes f = new FunctionTypes();
        f.getFunctionGroups().add(new FunctionTypes.FunctionGroup("botp", "转换函数"));
        f.getFunctionTypes().add(new FunctionTypes.FunctionType("currentdate", "botp", "currentdate()"));
        return f;
    }
}
