// Stand-in for the kd.bos platform: an output written by the caller, driven open -> write per row -> close.
package kd.bos.algo;

public interface CustomizedOutput extends Output {
    void open();

    void write(Object[] row);

    void close();

    RowMeta getRowMeta();

    boolean isSingleParallel();
}
