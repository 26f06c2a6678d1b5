/*
 * Builds the Algo source inputs for a rebate context through DefaultInputService, failing with a
 * RuntimeException when no input results.
 */
package kd.mpscmm.msrcs.engine.algox.input;

import kd.bos.algo.Input;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;

/**
 * 创建Algo输入
 */
public class InputServiceHelper {
	/**
	 * 获取源数据输入
	 * 
	 * @param ctx
	 * @return
	 */
	public static final Input[] createSourceDataSetx(RebateAlgoxCtx ctx) {
		// 根据返利数据源配置和返利方案设置数据源，构造数据集
		DefaultInputService defaultInputService = new DefaultInputService();
		// init must come before createInputs, which reads the context.
		defaultInputService.init(ctx);
		Input[] inputs = defaultInputService.createInputs();
		if (inputs == null || inputs.length == 0) {
			throw new RuntimeException("获取Input出错");
		}
		return inputs;

	}
}
