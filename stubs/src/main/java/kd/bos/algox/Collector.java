// Stand-in for the kd.bos platform: receives the rows a reduce function emits.
package kd.bos.algox;

public interface Collector {
    void collect(RowX row);
}
