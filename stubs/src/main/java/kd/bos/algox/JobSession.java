// Stand-in for the kd.bos platform: an algo job; every step runs at once, in memory.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;

public class JobSession {
    JobSession() {
    }

    /** Reads all inputs into one data set with the first input's columns (others matched by name). */
    public DataSetX fromInput(Input... inputs) {
        if (inputs == null || inputs.length == 0) {
            throw new IllegalArgumentException("no input");
        }
        RowMeta rowMeta = inputs[0].getRowMeta();
        DataSetX result = null;
        for (Input input : inputs) {
            if (!(input instanceof OrmInput)) {
                throw new UnsupportedOperationException("input not supported: " + input);
            }
            DataSetX dataSet = new DataSetX(input.getRowMeta(), ((OrmInput) input).read());
            result = result == null ? dataSet : result.union(dataSet);
        }
        return new DataSetX(rowMeta, result.rows());
    }

    /** Every step has already run. */
    public void commit(long timeout, TimeUnit unit) {
    }

    static List<Object[]> copy(List<Object[]> rows) {
        List<Object[]> copy = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            copy.add(row.clone());
        }
        return copy;
    }
}
