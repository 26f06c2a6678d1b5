// Stand-in for the kd.bos platform: a readable algo data set.
package kd.bos.algo;

public interface DataSet {
    boolean hasNext();

    Row next();
}
