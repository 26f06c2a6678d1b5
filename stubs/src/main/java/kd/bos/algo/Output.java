// Stand-in for the kd.bos platform: a sink of rows for an algo job.
package kd.bos.algo;

import java.io.Serializable;

public interface Output extends Serializable {
}
