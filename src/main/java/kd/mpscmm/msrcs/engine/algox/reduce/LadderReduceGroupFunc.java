/*
 * Each group of rows is reduced in two passes over a shared FactorEngine. The first pass feeds
 * every row to the engine's calc, and each factor's plugin then gets one afterCalculate call for
 * the whole group. The second pass reads each row's factor values and tests them against the
 * ladder formula data built from the KPI's ladder list. The first ladder that matches has its
 * values written into the row's custom fields with a result flag of one; rows that match none get
 * zero. Every row also gets the KPI group number, is collected and logged, and the log is
 * committed once after the group.
 */
package kd.mpscmm.msrcs.engine.algox.reduce;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.mpscmm.msrcs.common.model.CalcFormula;
import kd.mpscmm.msrcs.common.model.CustomField;
import kd.mpscmm.msrcs.common.model.Factor;
import kd.mpscmm.msrcs.common.model.PolicyParser;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;
import kd.mpscmm.msrcs.engine.common.FactorEngine;
import kd.mpscmm.msrcs.engine.enginer.Kpi;
import kd.mpscmm.msrcs.engine.logger.RebateSubTaskLogger;
import kd.sdk.mpscmm.msrcs.formula.FormulaData;

/**
 * 阶梯计算
 */
public class LadderReduceGroupFunc extends GroupReduceFunction {
	private static final long serialVersionUID = -4503267073992488423L;

	// 数据行结构
	private RowMeta rowMeta;

	// 阶梯规则
	private Kpi kpi;

	// 数据源主维度
	private String mainDim;

	//因子引擎
	private FactorEngine factorEngine;

	private RebateAlgoxCtx ctx;

	/**
	 * All state is taken from the context once; the FactorEngine is the instance held by the task
	 * info, so every reduce call on this function works on that same engine object.
	 */
	public LadderReduceGroupFunc(RebateAlgoxCtx ctx)
    {
        this.ctx = ctx;
		this.rowMeta = ctx.getRowMeta();
        this.kpi = ctx.getKpi();
        this.factorEngine = ctx.getRebateTaskInfo().getFactorEngine();
		this.mainDim = ctx.getMainDim();
    }

	@Override
	public RowMeta getResultRowMeta() {
		return rowMeta;
	}

	@Override
	public void reduce(Iterable<RowX> iterables, Collector collector) {
        // 所有数据与缓存
		List<RowX> copy = new ArrayList();
		// 1. 初始计算引擎
		factorEngine.setRowMeta(rowMeta);
		// The engine reads row meta and main dimension for field lookups in both calc and
		// getValueMap, so they must be set before either is called.
		factorEngine.setMainDim(mainDim);

		// 2. 当前组内的数据进行计算，获取因子值
		for (RowX rowx : iterables) {
			factorEngine.calc(rowx);
			// Rows are kept so matching can run as a second pass, only after calc has seen every
			// row of the group and the plugins have finished.
			copy.add(rowx);
		}

		// 3. 综合因子计算，算法插件一组数据只执行一次
		List<Factor> factorList = factorEngine.getFactors();
		if(factorList != null && factorList.size() > 0){
			for(Factor factor: factorList){
				if(factor.getPluginInstance() != null) {
					factor.getPluginInstance().afterCalculate(getCtx(),factor);
				}
			}
		}

		//4. 初始化计算表达式的控制信息
		CalcFormula calcFormula = CalcFormula.init(getCtx().getRebateTaskInfo().getJudgeBasisId(),
				getCtx().getRebateTaskInfo().getRebateCalcFormulaId());


		// 5. 初始待匹配的结构数据,利用公用方法,把kpi分录作为入参
		List<String> allVars = new ArrayList<>();
		allVars.addAll(calcFormula.getAllVars());
		PolicyParser policyParser = new PolicyParser(ctx.getRebateTaskInfo().getPolicyParseObject());
		List<FormulaData> destFormulData = policyParser.mapTargetFormDataToLadder(allVars, ctx.getKpi().getLadderList(),getKpi().getLadderIdentifier());
		// 6. 逐行匹配阶梯并记录日志
        RebateSubTaskLogger rebateSubTaskLogger = RebateSubTaskLogger.getLogger(getCtx().getRebateTaskInfo(),rowMeta);
		int maxSize = copy.size();
		for (int i = 0; i < maxSize; i++) {
			RowX rowx = copy.get(i);
			boolean isOk = false;
			//6.1 获取因子值
			Map<String, BigDecimal> factorMap = factorEngine.getValueMap(rowx);
			FormulaData successFormulaData = null;
			//7 比对每一个返利数据，只要有一个匹配，则直接结束循环
			for (FormulaData formulaData : destFormulData) {
				// The same ladder entries serve every row; putAll lays this row's factor values
				// over them before the comparison.
				formulaData.putAll(factorMap);
				// 7.1 计算是否匹配
				isOk = calcFormula.getLadder().compare(formulaData);
				// Ladders are tried in list order and the first match wins, so later ladders are
				// never checked for this row.
				if(isOk) {
					successFormulaData = formulaData;
					break;
				}
			}
			// 若匹配，则把1，rewardValue值回写到结果返回字段中，供之后的output输出到返利明细中
			if(isOk){
				// Every entry of the matched data, ladder values and this row's factor values
				// alike, is copied into the row's custom fields.
				writeFormulaDataToRowX(rowx,successFormulaData);
				setCustomValue(rowx, CustomField.getResultKey(), BigDecimal.ONE);
			} else {

				setCustomValue(rowx, CustomField.getResultKey(), BigDecimal.ZERO);
			}

			setCustomValue(rowx, CustomField.getGroupNoKey(), BigDecimal.valueOf(getKpi().getGroupNo().intValue()));
            // The row is collected before it is logged, so the logger sees it already carrying
            // result and group fields.
            collector.collect(rowx);
			//7.2 记录返利计算过程日志
			rebateSubTaskLogger.record(rowx,isOk);
		}
		//提交日志
		rebateSubTaskLogger.commitRecord();
	}

	/**
	 *  把该rowx匹配的返利阶梯和返利的一些自定义字段写入到自定义字段中，供之后的outputService使用
	 * @param rowx
	 * @param formulaData
	 */
    private void writeFormulaDataToRowX(RowX rowx,FormulaData formulaData)
    {
        for (Map.Entry<String,BigDecimal> data : formulaData.entrySet()) {
            setCustomValue(rowx,data.getKey(),data.getValue());
        }
    }

	private void setCustomValue(RowX rowx, String field, Object value)
    {
        // Names go through CustomField.getKey before lookup, so each written key needs a matching
        // custom column in the row meta, which is also the result layout.
        int fieldIndex = getResultRowMeta().getFieldIndex(CustomField.getKey(field));
        rowx.set(fieldIndex, value);
    }

    public RebateAlgoxCtx getCtx()
    {
        return ctx;
    }

    public Kpi getKpi()
    {
        return kpi;
    }
}
