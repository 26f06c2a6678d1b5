// Stand-in for the kd.bos platform: a mutable row inside an algo job.
package kd.bos.algox;

import java.io.Serializable;

public class RowX implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public String getString(int index) {
        Object value = values[index];
        return value == null ? null : value.toString();
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public Object[] values() {
        return values;
    }
}
