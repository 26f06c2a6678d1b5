/*
 * Returns the rebate engine by delegating each call to RebateAlgoxEnginer.get().
 */
package kd.mpscmm.msrcs.engine.enginer;

import kd.mpscmm.msrcs.engine.algox.RebateAlgoxEnginer;

/*
 * 商务返利引擎工厂类，用于获取引擎对象
 */

public class RebateEnginerFactory {
	
	public final static IRebateEnginer get() {
		/***
		 * 暂时只有algox引擎可以使用
		 */
		return RebateAlgoxEnginer.get();
	}

}
