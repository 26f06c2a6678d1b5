/*
 * Mutable holder for the three strings of a converted field-value rule; the getters and setters
 * read and write them directly with no checks, so a setter can store null.
 */
package kd.mpscmm.msrcs.common.pojo;

/**
 * @Description 转化后的字段取值规则
 **/
public class ConditionReceiveValue {
	/**
	 * 按条件取值的原始配置字符串
	 */
	private String fieldFormula;

	/**
	 * 按条件取值配置的描述
	 */
	private String fieldFormulaDesc;

	/**
	 * 各条件取值规则转化后的 JSONArray 字符串
	 */
	private String conditionFormula;

	public ConditionReceiveValue(){
		// Chains to the full constructor so that a default instance holds empty strings rather
		// than null.
		this("","","");
	}

	public ConditionReceiveValue(String fieldFormula, String fieldFormulaDesc, String conditionFormula){
		this.fieldFormula = fieldFormula;
		this.fieldFormulaDesc = fieldFormulaDesc;
		this.conditionFormula = conditionFormula;
	}

	public String getFieldFormula() {
		return fieldFormula;
	}

	public void setFieldFormula(String fieldFormula) {
		this.fieldFormula = fieldFormula;
	}

	public String getFieldFormulaDesc() {
		return fieldFormulaDesc;
	}

	public void setFieldFormulaDesc(String fieldFormulaDesc) {
		this.fieldFormulaDesc = fieldFormulaDesc;
	}

	public String getConditionFormula() {
		return conditionFormula;
	}

	public void setConditionFormula(String conditionFormula) {
		this.conditionFormula = conditionFormula;
	}
}
