// Stand-in for the kd.bos platform: bill status values (A saved, B submitted, C audited).
package kd.bos.entity.validate;

public enum BillStatus {
    A, B, C, D, E, F, G
}
