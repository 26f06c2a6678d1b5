// Stand-in for the kd.bos platform: a distributed data set, here a list of rows held in memory.
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.Output;
import kd.bos.algo.RowMeta;

public class DataSetX {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    DataSetX(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    List<Object[]> rows() {
        return rows;
    }

    /** Rows of the other set are laid out in this set's columns, by name. */
    public DataSetX union(DataSetX other) {
        List<Object[]> all = new ArrayList<>(rows);
        String[] names = rowMeta.getFieldNames();
        int[] from = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            from[i] = other.rowMeta.getFieldIndex(names[i], false);
        }
        for (Object[] row : other.rows) {
            Object[] mapped = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                mapped[i] = from[i] < 0 ? null : row[from[i]];
            }
            all.add(mapped);
        }
        return new DataSetX(rowMeta, all);
    }

    /** Ascending, nulls first, stable. */
    public DataSetX orderBy(String[] fields) {
        int[] indexes = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            indexes[i] = rowMeta.getFieldIndex(fields[i].trim());
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        Comparator<Object[]> comparator = (a, b) -> {
            for (int index : indexes) {
                int c = compare(a[index], b[index]);
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        };
        Collections.sort(sorted, comparator);
        return new DataSetX(rowMeta, sorted);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public Grouper groupBy(String[] fields) {
        int[] indexes = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            indexes[i] = rowMeta.getFieldIndex(fields[i].trim());
        }
        return new Grouper(this, indexes);
    }

    /** A customized output is opened, written row by row, then closed. */
    public void output(Output output) {
        if (!(output instanceof CustomizedOutput)) {
            throw new UnsupportedOperationException("output not supported: " + output);
        }
        CustomizedOutput out = (CustomizedOutput) output;
        out.open();
        for (Object[] row : JobSession.copy(rows)) {
            out.write(row);
        }
        out.close();
    }
}
