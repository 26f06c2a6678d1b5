/*
 * Groups the source dataset by the task's rebate object field and reduces each group with
 * LadderReduceGroupFunc. It stores the source row meta in the context before the reducer is
 * created.
 */
package kd.mpscmm.msrcs.engine.algox.reduce;

import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;

/**
 * 返利计算明细
 *
 */
public class DataServiceHelper {

	public final static DataSetX reduceData(RebateAlgoxCtx ctx, DataSetX sourceDataX) {
		Grouper grouper = sourceDataX.groupBy(new String[]{ctx.getRebateTaskInfo().getRebateObjectFieldId()});
		ctx.setRowMeta(sourceDataX.getRowMeta());
		return grouper.reduceGroup(new LadderReduceGroupFunc(ctx));
	}

}
