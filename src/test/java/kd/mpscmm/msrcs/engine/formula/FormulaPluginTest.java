/*
 * Unit tests for the rebate formula engine, covering the tier ("ladder") checks that decide
 * whether a total falls in a band, and the calculators that turn line values into a rebate amount.
 * The helpers build a FormulaData from alternating name/value pairs, and compareEach builds a
 * fresh one for every probe value, so each compare sees only that probe and the bounds. Ladders
 * checks which bound is inclusive, open or missing bounds, percent bands against a baseline, and
 * the lower-cased variable lists. Calculators checks rounding to the currency's amount precision
 * and how a fixed rebate is shared across lines.
 */
package kd.mpscmm.msrcs.engine.formula;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.engine.formula.calculator.AmountCalculator;
import kd.mpscmm.msrcs.engine.formula.calculator.FixAmountCalculator;
import kd.mpscmm.msrcs.engine.formula.calculator.UnitQtyCalculator;
import kd.mpscmm.msrcs.engine.formula.ladder.AmountLadder;
import kd.mpscmm.msrcs.engine.formula.ladder.AmountRateLadder;
import kd.mpscmm.msrcs.engine.formula.ladder.QtyLadder;
import kd.mpscmm.msrcs.engine.formula.ladder.QtyRateLadder;
import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;
import kd.sdk.mpscmm.msrcs.formula.TotalAmount;

/**
 * 阶梯判断依据与返利计算公式
 */
class FormulaPluginTest {

    /** 变量名、值交替 */
    private static FormulaData data(Object... varValues) {
        // Names sit at even indexes and values at the odd index after them; an odd-length argument
        // list fails on varValues[i + 1], and a non-String name fails the cast.
        FormulaData data = new FormulaData();
        for (int i = 0; i < varValues.length; i += 2) {
            // Each value goes through toString before BigDecimal, so ints, doubles (1E9 becomes
            // "1.0E9") and numeric strings are all accepted; a null value is stored as null rather
            // than skipped.
            data.put((String) varValues[i], varValues[i + 1] == null ? null : new BigDecimal(varValues[i + 1].toString()));
        }
        return data;
    }

    private static boolean[] compareEach(AbstractLadder ladder, String var, String[] values, Object... bounds) {
        boolean[] results = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            // The bounds are rebuilt on every pass and the probe is put after them, so a probe
            // never leaks into the next iteration and would override a bound of the same name.
            FormulaData data = data(bounds);
            data.put(var, new BigDecimal(values[i]));
            results[i] = ladder.compare(data);
        }
        return results;
    }

    @Nested
    class Ladders {
        private final String[] around = {"999.99", "1000", "1000.01", "1999.99", "2000", "2000.01"};

        @Test
        void amountLadderTakesItsLowerBoundAndStopsBelowItsUpperBound() {
            // Probes just below, at and above each bound show the band is [1000, 2000): 1000
            // matches, 2000 does not.
            assertArrayEquals(new boolean[] {false, true, true, true, false, false},
                compareEach(new AmountLadder(), "totalamount", around, "minamount", 1000, "maxamount", 2000));
        }

        @Test
        void aMissingOrZeroUpperBoundIsOpen() {
            // An upper bound of 0 counts as no upper bound, as does an absent one; 1E9 still
            // matches.
            assertTrue(new AmountLadder().compare(data("totalamount", 1E9, "minamount", 1000, "maxamount", 0)));
            assertTrue(new AmountLadder().compare(data("totalamount", 1E9, "minamount", 1000)));
            // With neither minqty nor maxqty present, any total quantity matches.
            assertTrue(new QtyLadder().compare(data("totalqty", 5)));
        }

        @Test
        void aMissingTotalOrBaselineFailsTheLadderWhateverItsBounds() {
            // Without the total (or, for rate ladders, without the baseline) the result is false
            // even when the bounds would otherwise admit it.
            assertFalse(new AmountLadder().compare(data("minamount", 1000, "maxamount", 2000)));
            assertFalse(new QtyLadder().compare(data("minqty", 1000, "maxqty", 2000)));
            assertFalse(new AmountRateLadder().compare(data("minper", 50, "maxper", 100, "baseamount", 4000)));
            assertFalse(new QtyRateLadder().compare(data("totalqty", 3000, "minper", 50, "maxper", 100)));
        }

        @Test
        void qtyLadderComparesTheTotalQuantityTheSameWay() {
            assertArrayEquals(new boolean[] {false, true, true, true, false, false},
                compareEach(new QtyLadder(), "totalqty", around, "minqty", 1000, "maxqty", 2000));
        }

        @Test
        void rateLaddersCompareWithPercentsOfTheBaseline() {
            // 基准 4000：50% ~ 100% 即 2000 ~ 4000；变量名大小写不敏感（baseAmount）
            String[] totals = {"1999.99", "2000", "3999.99", "4000"};
            assertArrayEquals(new boolean[] {false, true, true, false}, compareEach(new AmountRateLadder(),
                "totalamount", totals, "minper", 50, "maxper", 100, "baseamount", 4000));
            assertArrayEquals(new boolean[] {false, true, true, false}, compareEach(new QtyRateLadder(),
                "totalqty", totals, "minper", 50, "maxper", 100, "baseqty", 4000));
        }

        @Test
        void variablesAreListedLowerCased() {
            // assertArrayEquals checks order as well as content, so the variable order is part of
            // the expected contract.
            assertArrayEquals(new String[] {"totalamount", "minper", "maxper", "baseamount"},
                new AmountRateLadder().getAllVar());
            assertArrayEquals(new String[] {"lineqty", "unitrebate"}, new UnitQtyCalculator().getAllVar());
        }
    }

    @Nested
    class Calculators {
        /**
         * Attaches a bd_currency object whose amtprecision sets how many decimals the calculator
         * rounds to.
         */
        private FormulaData withCurrency(int amtPrecision, Object... varValues) {
            DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
            currency.set("amtprecision", amtPrecision);
            FormulaData data = data(varValues);
            data.setCurrency(currency);
            return data;
        }

        @Test
        void percentOfTheLineAmountIsRoundedToTheCurrencysAmountPrecision() {
            AmountCalculator calculator = new AmountCalculator();
            // 1234.5 × 3% = 37.035, rounded to 2 places gives 37.04 and to 0 places gives 37;
            // BigDecimal.equals also compares scale, so "37.04" and "37.040" would differ.
            assertEquals(new BigDecimal("37.04"), calculator.calculate(withCurrency(2, "lineamount", "1234.5", "per", 3), null));
            assertEquals(new BigDecimal("37"), calculator.calculate(withCurrency(0, "lineamount", "1234.5", "per", 3), null));
            // With no currency attached the result is still rounded to 2 places.
            assertEquals(new BigDecimal("37.04"), calculator.calculate(data("lineamount", "1234.5", "per", 3), null));
            // A missing per yields zero at scale 2, not an error.
            assertEquals(new BigDecimal("0.00"), calculator.calculate(data("lineamount", "1234.5"), null));
        }

        @Test
        void unitQuantityTimesTheRebatePerUnit() {
            // 15 × 2.5 = 37.5, shown at the currency's 2 places; the mixed-case key unitRebate is
            // accepted although getAllVar lists it lower-cased.
            assertEquals(new BigDecimal("37.50"),
                new UnitQtyCalculator().calculate(withCurrency(2, "lineqty", 15, "unitRebate", "2.5"), null));
        }

        @Test
        void fixedAmountIsSharedByAmountOverThePositiveTotal() {
            FixAmountCalculator calculator = new FixAmountCalculator();
            // Only the positive line amounts form the sharing base: 300 + 700 = 1000, and the -50
            // line is left out.
            TotalAmount total = new TotalAmount(BigDecimal.ZERO);
            total.addTotalAmount(new BigDecimal("300.00"));
            total.addTotalAmount(new BigDecimal("700.00"));
            total.addTotalAmount(new BigDecimal("-50.00"));
            // The fixed rebate of 100 becomes the pool that lines draw from.
            total.setTotalRebateAmount(calculator.calcTotalRebateAmount(data("fixedrebate", 100), total));
            assertTrue(calculator.isEnableTailCalc());
            // A line's share is pool × line amount / positive total: 100 × 300 / 1000 = 30.00.
            assertEquals(new BigDecimal("30.00"), calculator.calculate(withCurrency(2, "fixedrebate", 100, "lineamount", "300.00"), total));
            // A negative line amount takes no share.
            assertFalse(calculator.isCanCalculate(data("fixedrebate", 100, "lineamount", "-50.00"), total));
            // Each use records the amount taken and the key of the line taking it, in call order.
            total.use(new BigDecimal("30.00"), "a");
            total.use(new BigDecimal("69.00"), "b");
            assertEquals("b", total.getLastIndex());
            // The remainder is 100 − 30 − 69 = 1.00, and the last key used ("b") is reported
            // alongside it.
            assertEquals(new BigDecimal("1.00"), total.getTailAmount());
        }
    }
}
