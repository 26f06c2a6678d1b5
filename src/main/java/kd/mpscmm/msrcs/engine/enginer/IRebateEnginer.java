package kd.mpscmm.msrcs.engine.enginer;

import kd.bos.algo.DataSet;

/**
 * Implementations must return a DataSet whose fields follow the formats listed on execute.
 */
@SuppressWarnings("unchecked")
public interface IRebateEnginer {
	

	/***
	 * 算费执行
	 * @param rebateTaskInfo  
	 * @return 该方法必须返回标准的DataSet:>
	 * 因后续动态化取用，请按如下两种字段格式输出<br>
	 * 维度字段：维度公式生成   String、Long(含维度业务单据系统主键)或对象类型<br>
	 * 数字字段：数字公式生成   amount<br>
	 * 辅值字段：份数、重量、数量公式生成 <br>
	 * 其中 [kd.sdk.mpscmm.msrcs.formula.RebateFeeField]已内置所有必须引用字段 <br>
	 */
	public DataSet execute(RebateTaskInfo rebateTaskInfo);
	
	
}
