/*
 * Holds what the rebate Algo services share: the task info, either a KPI or a row meta depending
 * on the constructor, the main dimension and a job id.
 */
package kd.mpscmm.msrcs.engine.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.mpscmm.msrcs.engine.enginer.Kpi;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;

/**
 * 返利算法上下文
 */
public class RebateAlgoxCtx implements Serializable {

	private static final long serialVersionUID = 2692331456843934507L;

	/**
	 * 返利计算所需的所有资料
	 */
	private RebateTaskInfo rebateTaskInfo;

	/**
	 * 指标对象，用于有关指标的计算
	 */
	private Kpi kpi;

	/**
	 * 产生的算法结果主维度，即返利对象
	 */
	private String mainDim;

	private RowMeta rowMeta;

	
	/**
	 * 算法的id
	 */
	private String jobId;

	/**
	 * Each construction draws a fresh id from DB.genStringId with the prefix rebate, and mainDim
	 * starts as the task's rebate object field id; rowMeta stays null here.
	 */
	public RebateAlgoxCtx(RebateTaskInfo rebateTaskInfo, Kpi kpi) {
		super();
		this.rebateTaskInfo = rebateTaskInfo;
		this.kpi = kpi;
		this.jobId = DB.genStringId("rebate");
		this.mainDim = rebateTaskInfo.getRebateObjectFieldId();
	}

	/**
	 * Mirrors the KPI constructor but leaves kpi null, so getKpi returns null for a context built
	 * this way until setKpi is called.
	 */
	public RebateAlgoxCtx(RebateTaskInfo rebateTaskInfo, RowMeta rowMeta) {
		super();
		this.rebateTaskInfo = rebateTaskInfo;
		this.jobId = DB.genStringId("rebate");
		this.rowMeta = rowMeta;
		this.mainDim = rebateTaskInfo.getRebateObjectFieldId();
	}

	public Kpi getKpi() {
		return kpi;
	}

	public void setKpi(Kpi kpi) {
		this.kpi = kpi;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public void setRowMeta(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	/**
	 * jobId has no setter, so it stays fixed for the life of the context.
	 */
	public String getJobId() {
		return jobId;
	}

	public RebateTaskInfo getRebateTaskInfo() {
		return rebateTaskInfo;
	}

	public void setRebateTaskInfo(RebateTaskInfo rebateTaskInfo) {
		this.rebateTaskInfo = rebateTaskInfo;
	}

	public String getMainDim() {
		return mainDim;
	}

	public void setMainDim(String mainDim) {
		this.mainDim = mainDim;
	}

}
