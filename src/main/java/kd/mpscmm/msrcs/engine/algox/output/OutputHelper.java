package kd.mpscmm.msrcs.engine.algox.output;

import kd.bos.algo.Output;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;

public class OutputHelper {

    public static Output createOutput(RebateAlgoxCtx ctx){
        Output output = new DefaultOutputService(ctx);

        return output;
    }
}
