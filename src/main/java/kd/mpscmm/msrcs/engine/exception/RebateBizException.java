/*
 * Rebate engine exception with no behaviour of its own. Each constructor passes its arguments
 * straight to the matching KDException constructor: a plain message, or an error code with
 * arguments and an optional cause.
 */
package kd.mpscmm.msrcs.engine.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class RebateBizException  extends KDException{
   /*
    * 返利引擎自定义异常
    */
    public RebateBizException(String message) {
        super(message);
    }

    public RebateBizException(ErrorCode errorCode, String messageResourceKey, Throwable ex) {
        super(errorCode, messageResourceKey, ex);
    }

    public RebateBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public RebateBizException(Throwable ex, ErrorCode errorCode, Object... args) {
        super(ex, errorCode, args);
    }

}
