// Stand-in for the kd.bos platform: a source of rows for an algo job.
package kd.bos.algo;

import java.io.Serializable;

public interface Input extends Serializable {
    RowMeta getRowMeta();
}
