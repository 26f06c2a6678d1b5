/*
 * Stores the context passed to init; subclasses read it through getCtx after init.
 */
package kd.mpscmm.msrcs.engine.algox;

/**
 * 返利算法服务基类
 */
public abstract class AbstractService {

	private RebateAlgoxCtx ctx;

	public void init(RebateAlgoxCtx rebateCalCtx) {
		this.ctx = rebateCalCtx;

	}

	public RebateAlgoxCtx getCtx() {
		return ctx;
	}
}
