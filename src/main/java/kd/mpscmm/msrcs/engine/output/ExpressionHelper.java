/*
 * Resolves an expression: "currentdate()" yields the current time, a "{src.field}" reference reads
 * that field from the source object, and anything else comes back as the literal string.
 */
package kd.mpscmm.msrcs.engine.output;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;

public class ExpressionHelper {

    public static final Object getExpValue(String expression, DynamicObject srcObject){
        if (expression.equals("currentdate()")){
            return TimeServiceHelper.now();
        }else{
            if (expression.indexOf("{src.") >= 0){
                // For example, "{src.qty}" splits into src and qty, so srcObject.get("qty") is
                // returned.
                String[] exps = expression.replace("{", "").replace("}", "").split("\\.");
                if (exps.length > 1){
                    if (exps[0].equals("src")){
                        return srcObject.get(exps[1]);
                    }
                }
            }
        }
        return expression;
    }

}
