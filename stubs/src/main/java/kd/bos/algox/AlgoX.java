// Stand-in for the kd.bos platform: entry point of the distributed algo engine (here eager, in memory).
package kd.bos.algox;

public class AlgoX {
    public static JobSession createSession(String id, String name) {
        return new JobSession();
    }
}
