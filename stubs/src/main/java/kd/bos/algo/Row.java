// Stand-in for the kd.bos platform: one row of an algo DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {
    Object get(int index);

    Object get(String field);

    BigDecimal getBigDecimal(String field);
}
