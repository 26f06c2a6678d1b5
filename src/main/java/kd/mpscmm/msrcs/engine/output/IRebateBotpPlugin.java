/*
 * A single-method contract whose implementations perform an output and return its OperationResult.
 */
package kd.mpscmm.msrcs.engine.output;

import kd.bos.entity.operate.result.OperationResult;

public interface IRebateBotpPlugin {

    OperationResult out();

}
