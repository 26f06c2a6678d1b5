/*
 * Creates the Output for an algox run as a DefaultOutputService bound to the given context.
 */
package kd.mpscmm.msrcs.engine.algox.output;

import kd.bos.algo.Output;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;

public class OutputHelper {

    public static Output createOutput(RebateAlgoxCtx ctx){
        return new DefaultOutputService(ctx);
    }
}
