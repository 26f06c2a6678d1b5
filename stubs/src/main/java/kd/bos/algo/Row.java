// Stand-in for the kd.bos platform: one row of an algo DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {
    BigDecimal getBigDecimal(String field);
}
