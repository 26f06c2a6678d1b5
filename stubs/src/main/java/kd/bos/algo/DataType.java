// Stand-in for the kd.bos platform: column type of an algo row.
package kd.bos.algo;

public enum DataType {
    BigDecimalType, LongType, StringType, BooleanType, DateType, AnyType
}
