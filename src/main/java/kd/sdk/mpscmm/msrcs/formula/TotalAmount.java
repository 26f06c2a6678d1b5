/*
 * Running totals for spreading one rebate total across a group of rows. Positive row bases add up
 * to a share base, each row's rebate is recorded as used, and getTailAmount gives what is left of
 * the total so that the last row can take it. The total is set separately with
 * setTotalRebateAmount, and until then it counts as zero.
 */
package kd.sdk.mpscmm.msrcs.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 组内尾差分摊合计
 * <p>
 * 记录组内正数基数合计、待分摊的返利总额、已使用的返利额与最后一次使用的行标识，
 * 尾差（返利总额 - 已使用）补到最后一行
 */
public class TotalAmount implements Serializable {

    private static final long serialVersionUID = 3409761352710253411L;

    /**
     * 组内正数基数合计
     */
    private BigDecimal totalAmountForPositive = BigDecimal.ZERO;

    /**
     * 待分摊的返利总额
     */
    private BigDecimal totalRebateAmount;

    /**
     * 已使用的返利额
     */
    private BigDecimal usedAmount = BigDecimal.ZERO;

    /**
     * 最后一次使用的行标识
     */
    private Object lastIndex;

    public TotalAmount(BigDecimal totalAmount) {
        // The starting amount is treated like any other row, so a negative or null amount leaves
        // the base at zero.
        addTotalAmount(totalAmount);
    }

    /**
     * 累加组内基数（只计正数）
     *
     * @param amount 行基数
     */
    public void addTotalAmount(BigDecimal amount) {
        // Zero, negative and null amounts are skipped; e.g. rows 100, -20 and 50 give a base of
        // 150.
        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
            this.totalAmountForPositive = this.totalAmountForPositive.add(amount);
        }
    }

    public BigDecimal getTotalAmountForPositive() {
        return totalAmountForPositive;
    }

    public void setTotalRebateAmount(BigDecimal totalRebateAmount) {
        this.totalRebateAmount = totalRebateAmount;
    }

    /**
     * 使用返利额并记录行标识
     *
     * @param amount 返利额
     * @param index  行标识
     */
    public void use(BigDecimal amount, String index) {
        use(amount);
        // lastIndex is overwritten on each call, so it names the most recent row recorded through
        // this overload; use(amount) on its own leaves it unchanged.
        this.lastIndex = index;
    }

    /**
     * 使用返利额（负数为冲回）
     *
     * @param amount 返利额
     */
    public void use(BigDecimal amount) {
        if (amount != null) {
            this.usedAmount = this.usedAmount.add(amount);
        }
    }

    public Object getLastIndex() {
        return lastIndex;
    }

    /**
     * 获取尾差
     *
     * @return 返利总额 - 已使用返利额，返利总额为空时按0计
     */
    public BigDecimal getTailAmount() {
        BigDecimal total = totalRebateAmount == null ? BigDecimal.ZERO : totalRebateAmount;
        // For example, a total of 100 with uses of 33.33, 33.33 and 33.33 gives a tail of 0.01.
        return total.subtract(usedAmount);
    }
}
