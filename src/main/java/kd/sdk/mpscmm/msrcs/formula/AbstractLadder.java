/*
 * Base class for ladder-tier plug-ins: a subclass names its variables in initVar and decides in
 * compare whether the formula data meets the tier.
 */
package kd.sdk.mpscmm.msrcs.formula;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 阶梯判断依据（梯级规则）插件基类
 */
public abstract class AbstractLadder implements Serializable {

    private static final long serialVersionUID = -5187390040744622338L;

    /**
     * 判断是否满足当前阶梯
     *
     * @param formulaData 公式数据（FormulaData）：阶梯变量与因子值
     * @return 满足时为true
     */
    public abstract boolean compare(Object formulaData);

    /**
     * 阶梯使用的变量
     *
     * @return 变量名称
     */
    public abstract String[] initVar();

    /**
     * 获取所有变量
     *
     * @return 小写的变量名称
     */
    public String[] getAllVar() {
        String[] vars = initVar();
        // Names are lower-cased to match FormulaData keys, which are stored in lower case; a null
        // from initVar gives an empty array.
        return vars == null ? new String[0] : Arrays.stream(vars).map(String::toLowerCase).toArray(String[]::new);
    }
}
