// Stand-in for the kd.bos platform: the current request's context (the signed-in user).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    /** The administrator, user 1. */
    public long getCurrUserId() {
        return 1L;
    }
}
