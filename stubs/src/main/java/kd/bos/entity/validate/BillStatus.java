// Stand-in for the kd.bos platform: bill status values (C audited).
package kd.bos.entity.validate;

public enum BillStatus {
    C
}
