// Stand-in for the kd.bos platform: one "value by condition" item (condition, formula, constant), a JSON bean.
package kd.bos.entity.botp;

public class CRValByCondition {
    private CRCondition condition;
    private CRFormula formula;
    private Object ifconstant;

    public CRCondition getCondition() {
        return condition;
    }

    public void setCondition(CRCondition condition) {
        this.condition = condition;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public Object getIfconstant() {
        return ifconstant;
    }

    public void setIfconstant(Object ifconstant) {
        this.ifconstant = ifconstant;
    }
}
