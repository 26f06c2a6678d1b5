// Stand-in for the kd.bos platform: a conversion-rule formula (expression plus its caption), a JSON bean.
package kd.bos.entity.botp;

public class CRFormula {
    private String expression;
    private String exprDesc;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }
}
