/*
 * Pairs a ladder rule with an amount calculator, both looked up by primary key. It can also report
 * the variables both of them read, with duplicates removed.
 */
package kd.mpscmm.msrcs.common.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.mpscmm.msrcs.business.RebateFormulaServiceHelper;
import kd.sdk.mpscmm.msrcs.formula.AbstractCalculator;
import kd.sdk.mpscmm.msrcs.formula.AbstractLadder;

/**
 *  返利公式
 *  1.梯级规则
 *  2.金额计算公式
 */
public class CalcFormula {

    private AbstractLadder ladder;

    private AbstractCalculator calculator;

    /**
     * 初始化方法，用于构造对象
     *
     * @param ladderPkValue     梯级规则
     * @param calculatorPkValue 金额计算公式
     * @return 构造对象实例
     */
    public static final CalcFormula init(Long ladderPkValue, Long calculatorPkValue) {
        CalcFormula calcFormula = new CalcFormula();
        // Both parts are fetched once here through the helper, and the object keeps whatever it
        // returned.
        calcFormula.ladder = RebateFormulaServiceHelper.getLadder(ladderPkValue);
        calcFormula.calculator = RebateFormulaServiceHelper.getCalculator(calculatorPkValue);

        return calcFormula;
    }

    /**
     * 获取所有使用到的变量，已去重
     *
     * @return 变量列表
     */
    public List<String> getAllVars() {
        // Ladder variables go in first, then calculator ones, and distinct() keeps the first
        // occurrence. Ladder [a, b] with calculator [b, c] gives [a, b, c].
        List<String> allVars = new ArrayList<>();
        allVars.addAll(Arrays.asList(ladder.getAllVar()));
        allVars.addAll(Arrays.asList(calculator.getAllVar()));

        //去重
        return allVars.stream().distinct().collect(Collectors.toList());
    }

    public AbstractLadder getLadder() {
        return ladder;
    }

    public AbstractCalculator getCalculator() {
        return calculator;
    }
}
