// Stand-in for the kd.bos platform: logger factory; every logger writes to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> c) {
        String name = c.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg) {
                System.err.println("[INFO] " + name + ": " + msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("[ERROR] " + name + ": " + msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                System.err.println("[ERROR] " + name + ": " + msg + " - " + t);
            }
        };
    }
}
