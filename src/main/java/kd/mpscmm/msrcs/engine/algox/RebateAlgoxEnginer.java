/*
 * Runs a rebate calculation as one AlgoX job. For each KPI it logs the ladder values, builds that
 * KPI's inputs and reduces them into a DataSetX. It then unions the per-KPI results, sorts them by
 * the rebate object field and writes them to an output before committing the session. execute
 * stores the task info before run, which reads it.
 */
package kd.mpscmm.msrcs.engine.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Output;
import kd.bos.algo.Row;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msrcs.engine.algox.input.InputServiceHelper;
import kd.mpscmm.msrcs.engine.algox.output.OutputHelper;
import kd.mpscmm.msrcs.engine.algox.reduce.DataServiceHelper;
import kd.mpscmm.msrcs.engine.enginer.IRebateEnginer;
import kd.mpscmm.msrcs.engine.enginer.Kpi;
import kd.mpscmm.msrcs.engine.enginer.Ladder;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;

/**
 * 返利算法引擎
 */
public class RebateAlgoxEnginer implements IRebateEnginer {

	private static Log logger = LogFactory.getLog(RebateAlgoxEnginer.class);
	/**
	 * 返利计算所需的所有资料
	 */
	private RebateTaskInfo rebateCalcTaskInfo;

	private JobSession session;

	/**
	 * Returns a new engine on every call, because the task info and session are per-execution
	 * instance state.
	 */
	public final static RebateAlgoxEnginer get() {
		return new RebateAlgoxEnginer();
	}

	@Override
	public final DataSet execute(RebateTaskInfo rebateCalcTaskInfo) {
		// init must come first, since run reads the stored task info.
		init(rebateCalcTaskInfo);
		return run();
	}

	private void init(RebateTaskInfo rebateCalcTaskInfo) {
		this.rebateCalcTaskInfo = rebateCalcTaskInfo;
	}

	private DataSet run() {
		// Every DataSetX built below comes from this session and is committed through it.
		session = AlgoX.createSession("msrcs_rebateengine", "返利计算");
		List<DataSetX> kpiDataSetXList = new ArrayList<>(2);

		// 每个KPI分别构造数据集并计算，然后合并
		for (Kpi kpi : rebateCalcTaskInfo.getKpiList()) {
			for (Ladder ladder : kpi.getLadderList()) {
				// Builds one log line per ladder as "rebateLadder:k1 = v1,k2 = v2,", with a
				// trailing comma after each pair.
				StringBuilder bs = new StringBuilder();
				bs.append("rebateLadder:");
				for (String key : ladder.getKeys()) {
					bs.append(key).append(" = ").append(ladder.getBigDecimal(key)).append(",");
				}
				logger.info(bs.toString());
			}

			RebateAlgoxCtx rebateAlgoxCtx = new RebateAlgoxCtx(this.rebateCalcTaskInfo, kpi);
			Input[] inputs = InputServiceHelper.createSourceDataSetx(rebateAlgoxCtx);
			DataSetX dataSetX = session.fromInput(inputs);
			dataSetX = DataServiceHelper.reduceData(rebateAlgoxCtx, dataSetX);
			kpiDataSetXList.add(dataSetX);
		}
		// With no KPIs the merged set is null, so run returns before any output or commit.
		DataSetX mergedDataSetX = merge(kpiDataSetXList);
		if (mergedDataSetX == null) {
			return null;
		}
		// 按返利对象进行排序
		mergedDataSetX = mergedDataSetX.orderBy(new String[] { rebateCalcTaskInfo.getRebateObjectFieldId() });
		// The context takes the merged row meta, so the output matches the union's columns.
		RebateAlgoxCtx rebateAlgoxCtx = new RebateAlgoxCtx(rebateCalcTaskInfo, mergedDataSetX.getRowMeta());
		Output output = OutputHelper.createOutput(rebateAlgoxCtx);
		mergedDataSetX.output(output);
		// The timeout is 2 * 60 * 60 = 7200 seconds, which is two hours.
		session.commit(2 * 60 * 60, TimeUnit.SECONDS);
		return null;
	}

	/**
	 * 合并数据集
	 * 
	 * @param sourceDataSetXList
	 * @return
	 */
	private DataSetX merge(List<DataSetX> sourceDataSetXList) {
		// The first set is taken as is and each later set is unioned onto it, so sets a, b and c
		// give (a union b) union c, and an empty list gives null.
		DataSetX retDataSet = null;

		for (DataSetX dataSetX : sourceDataSetXList) {
			if (retDataSet == null) {
				retDataSet = dataSetX;
				continue;
			}
			retDataSet = retDataSet.union(dataSetX);
		}
		return retDataSet;
	}

	private void read(DataSet dataset) {
		while (dataset.hasNext()) {
			Row row = dataset.next();
			row.getBigDecimal("r__result");
		}
	}

}
