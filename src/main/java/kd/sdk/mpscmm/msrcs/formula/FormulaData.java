/*
 * Map from variable name to decimal value whose keys are lower-cased on put and on get, so lookups
 * ignore case. It also holds an optional currency, which sets the amount precision.
 */
package kd.sdk.mpscmm.msrcs.formula;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 公式数据：变量 -> 数值
 * <p>
 * 变量名不区分大小写（统一按小写存取）
 */
public class FormulaData extends HashMap<String, BigDecimal> {

    private static final long serialVersionUID = -1757316587383459203L;

    /**
     * 默认金额精度
     */
    private static final int DEFAULT_AMTPRECISION = 2;

    /**
     * 币别
     */
    private DynamicObject currency;

    @Override
    public BigDecimal get(Object var) {
        // Only get lower-cases String keys; methods that are not overridden, such as containsKey,
        // compare the key exactly as it is given.
        return super.get(toKey(var));
    }

    @Override
    public BigDecimal put(String var, BigDecimal value) {
        return super.put(var == null ? null : var.toLowerCase(), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends BigDecimal> map) {
        // Goes through put, so the keys copied from the other map are lower-cased too.
        for (Map.Entry<? extends String, ? extends BigDecimal> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 获取百分比变量的值
     *
     * @param var 变量
     * @return 变量值 / 100，变量不存在时为null
     */
    public BigDecimal getPercent(String var) {
        BigDecimal value = get(var);
        // movePointLeft(2) divides by 100 without rounding; e.g. 15 becomes 0.15 and 12.5 becomes
        // 0.125.
        return value == null ? null : value.movePointLeft(2);
    }

    /**
     * 设置币别
     *
     * @param currency 币别（bd_currency）
     */
    public void setCurrency(DynamicObject currency) {
        this.currency = currency;
    }

    /**
     * 获取金额精度
     *
     * @return 币别的金额精度，未设置币别时为2
     */
    public int getAmtPrecision() {
        // Without a currency this gives 2; otherwise it reads the currency's amtprecision field.
        return currency == null ? DEFAULT_AMTPRECISION : currency.getInt("amtprecision");
    }

    private static Object toKey(Object var) {
        return var instanceof String ? ((String) var).toLowerCase() : var;
    }
}
