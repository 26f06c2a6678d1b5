/*
 * Holds comparison operator tokens as literal strings, plus the in, not in and cus keywords.
 */
package kd.mpscmm.msrcs.common.constant;

public class MsrcsQCP {

    public static final String equals = "=";
    public static final String large_than = ">";
    public static final String less_than = "<";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String not_equals = "!=";
    /**
     * Same meaning as not_equals but a different string, so a plain string comparison treats the
     * two as separate operators.
     */
    public static final String not_equals2 = "<>";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String cus = "cus";
}
