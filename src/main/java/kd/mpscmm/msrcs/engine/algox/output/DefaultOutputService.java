/*
 * Collects algorithm result rows by their main object and sends one output per object. Rows are
 * assumed to arrive grouped by the main object value. Each run of equal values becomes one
 * RebateOutputEngine call, holding only the rows whose result field counts as a match. The call
 * for a run is made when the value changes or when close runs. close then makes an output with an
 * empty row list for each rebate object id in the task that never appeared. Failed outputs are
 * gathered and thrown together as one KDBizException.
 */
package kd.mpscmm.msrcs.engine.algox.output;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msrcs.common.model.CustomField;
import kd.mpscmm.msrcs.engine.algox.RebateAlgoxCtx;
import kd.mpscmm.msrcs.engine.output.RebateOutputEngine;

/*
*   通过自定义输出，按源对象合并一次输出值
 * */
public class DefaultOutputService implements CustomizedOutput {
	private static Log logger = LogFactory.getLog(DefaultOutputService.class);

	// 本次更新的主对象，比如源对象;
	private Object currentGroupObject = null;
	// 该源对象的所有数据
	private List<Object[]> groupObjects = new ArrayList<>(10);

	//有输出节点的主对象索引
	private int groupObjectIndex = -1;

	//存在有数据的源对象Id
	private Set<String> hasDataGroupObject = new HashSet<>();

	/**
	 * Gathers failure text from every output call in this run, so one failure does not stop later
	 * groups from being output.
	 */
	private StringBuffer errorInfo = new StringBuffer(100);
	
    private RebateAlgoxCtx ctx;

	public DefaultOutputService(RebateAlgoxCtx ctx)
    {
        this.ctx = ctx;
    }

	@Override
	public void open() {
		logger.info("OutputOpen");
		// open must run before write. If the main dimension is not in the row meta, the index is
		// -1 and write ignores every row, but close still makes the no-data outputs.
		groupObjectIndex = ctx.getRowMeta().getFieldIndex(ctx.getMainDim());
	}



	// 算法返回的结构集，按照dataSetx的主对象进行排列：
	// 按照源对象ID进行组装，一次性输出
	@Override
	public void write(Object[] objects) {
		if(objects == null || groupObjectIndex == -1){
			return;
		}

		logger.info("OutputWriteReady");
		
		Object nextData = objects[groupObjectIndex];
		// The first row starts the first group and records its id as having data.
		if(currentGroupObject == null){
			currentGroupObject = nextData;
			hasDataGroupObject.add(nextData.toString());
		}

		//检测当前行是匹配，只有匹配才进行输出；
		int fieldIndex = ctx.getRowMeta().getFieldIndex(CustomField.getKey(CustomField.getResultKey()));
		boolean isMatch = CustomField.isMatchSucess((BigDecimal)objects[fieldIndex]);

		// 如果主对象一样
		if(currentGroupObject.equals(nextData)){
			if(isMatch){
				groupObjects.add(objects);
			}
		}else {
			// The previous group is sent before the list is cleared. A group with no matching rows
			// still gets an output call with an empty list.
			out();
			groupObjects.clear();

			if(isMatch){
				groupObjects.add(objects);
			}
			currentGroupObject = nextData;

			// Ids are stored as toString() so they can be compared with the String keys that
			// outNoData reads from getRebateObjectIds.
			hasDataGroupObject.add(nextData.toString());
		}

		return;
	}

	@Override
	public void close() {
		// currentGroupObject stays null only when no row got past the checks in write, so there is
		// no pending group to flush.
		if(currentGroupObject != null){
			out();
		}
		// 输出没有数据的源对象
		outNoData();

		// Throwing only after every output has been tried lets all groups be processed before the
		// combined error is raised.
		throwErrorIfHas();
	}


	private void out(){
		out(currentGroupObject,groupObjects);
	}
	private void out(Object currentGroupObject,List<Object[]> groupObjects){
		logger.info("OutputWrite:"+ groupObjects.size() );
		RebateOutputEngine rebateOutputEngine = new RebateOutputEngine(getCtx().getRebateTaskInfo() ,currentGroupObject,getRowMeta());
		rebateOutputEngine.setCalcResultObjects(groupObjects);
		OperationResult operationResult = rebateOutputEngine.out();

		// A null result is treated as success. A failed one adds "targetN:" plus the target bill
		// number, then the bill number and the error messages.
		if(operationResult != null && !operationResult.isSuccess()){
			errorInfo.append("targetN:").append(rebateOutputEngine.getRebateTargetBillno());
			appendResult(operationResult, errorInfo);
			errorInfo.append("\n");
		}
	}

	//输出没有数据的源对象
	private void outNoData() {
		for(Map.Entry<String,Long> rebateObjectEntry : ctx.getRebateTaskInfo().getRebateObjectIds().entrySet()) {
			//存在有数据的源对象Id，则无需输出'无数据'的返利响应单
			if(hasDataGroupObject.contains(rebateObjectEntry.getKey())){
				continue;
			}

			// An empty row list asks the engine for the no-data output for this object.
			out(rebateObjectEntry.getKey(),new ArrayList());
		}
	}

	@Override
	public RowMeta getRowMeta() {
		return ctx.getRowMeta();
	}

	@Override
	public boolean isSingleParallel() {
		// Returns true.
		return true;
	}

	private void throwErrorIfHas(){
		if(errorInfo.length() == 0){
			return;
		}

		throw new KDBizException(errorInfo.toString());
	}

	private void appendResult(OperationResult operationResult, StringBuffer result) {
		if (!operationResult.isSuccess()) {
			List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
			// Uses the bill number stored under the key "0", then lists each error or validation
			// message on its own line.
			result.append(operationResult.getBillNos().get("0")).append(":\n");
			for (IOperateInfo operateInfo : errorInfos) {
				result.append(operateInfo.getMessage()).append("\n");
			}
		}


	}

    public RebateAlgoxCtx getCtx()
    {
        return ctx;
    }
}
