// Stand-in for the kd.bos platform: base of a scheduled task; the scheduler runs a subclass by class name.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> params);
}
