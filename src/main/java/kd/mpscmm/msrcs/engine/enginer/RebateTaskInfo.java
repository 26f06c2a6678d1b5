/*
 * Holds the inputs of one rebate fee calculation request and derives extra state from some of them
 * as they are set. Setting the rebate class loads the rebate class record to get the rebate object
 * field id. Setting the rebate object ids loads the policy parse record of the first entry, builds
 * the factor engine from its calc factors, and reads the rebate scheme id. Until a non-empty id
 * map is set, getRebateSchemeId returns 0 and getFactorEngine returns null.
 */
package kd.mpscmm.msrcs.engine.enginer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.business.RebateClassServiceHelper;
import kd.mpscmm.msrcs.business.RebateFactorServiceHelper;
import kd.mpscmm.msrcs.business.policyparserule.PolicyParseRuleHelper;
import kd.mpscmm.msrcs.common.model.Factor;
import kd.mpscmm.msrcs.common.model.PolicyParser;
import kd.mpscmm.msrcs.common.model.RebateClass;
import kd.mpscmm.msrcs.engine.common.FactorEngine;

/***
 * 返利算费的请求信息
 * 引擎根据具体的条件来执行函数，最终输出DataSet
 */
public class RebateTaskInfo implements Serializable {


	private String taskId;
	
	/**返利方案**/
	private long _rebateSchemeId;

	/**渠道返利公式执行要用的必填字段**/

	/***
	 * 返利目标单据 必填
	 */
	private String rebateTargetFormId;

	/***
	 * 判断来源字段
	 */
	private long judgeBasisId;

	/***
	 * 返利计算公式id 必填
	 */
	private long rebateCalcFormulaId;

	/***
	 * 返利分类
	 */
	private long rebateClassId;

	/***
	 * 返利对象字段ID
	 */
	private String _rebateObjectFieldId;

	/***
	 * 因子引擎
	 */
	private FactorEngine _factorEnginer;
	
	/**
	 * 返利kpi
	 */
	private List<Kpi> kpiList;
	
	/**
	 * 币别id
	 */
	private long currencyId;
	
	/**
	 * Currency record cache, filled on the first getCurrency call.
	 */
	private DynamicObject _currency;
	private QFilter condition;

	/***
	 * 返利对象id-业务单据主键信息  必填
	 */
	private Map<String,Long> rebateObjectIds= new HashMap();

	/**
	 * Builds a request through the setters so the rebate class lookup runs; the primitive
	 * rebateClassId selects the long overload. Object ids, task ids and KPIs are not set here and
	 * are left for the caller.
	 */
	public static final RebateTaskInfo newInstance(String rebateTargetFormId, QFilter condition, long rebateClassId, long judgeBasisId,
			long rebateCalcFormulaId,long currencyId) {
		
		RebateTaskInfo rebateCalcTaskInfo = new RebateTaskInfo();
		rebateCalcTaskInfo.setCondition(condition);
		rebateCalcTaskInfo.setRebateClassId(rebateClassId);
		rebateCalcTaskInfo.setJudgeBasisId(judgeBasisId);
		rebateCalcTaskInfo.setRebateCalcFormulaId(rebateCalcFormulaId);
		rebateCalcTaskInfo.setRebateClassId(rebateClassId);
		rebateCalcTaskInfo.setRebateTargetFormId(rebateTargetFormId);
		rebateCalcTaskInfo.currencyId=currencyId;
		return rebateCalcTaskInfo;
	}
	
	public Map<String, Long> getRebateObjectIds() {
    	return rebateObjectIds;
    }

    /**
     * Storing the map reruns init, so ids set after construction still produce the scheme id and
     * factor engine; the map is kept as given, not copied.
     */
    public void setRebateObjectIds(Map<String, Long> rebateObjectIds) {
    	this.rebateObjectIds = rebateObjectIds;
    	init();
    }
	
	public long getRebateSchemeId() {
		return this._rebateSchemeId;
	}
	
	public List<Kpi> getKpiList() {
		return kpiList;
	}

	public void setKpiList(List<Kpi> kpiList) {
		this.kpiList = kpiList;
	}

	public QFilter getCondition() {
		return condition;
	}

	public void setCondition(QFilter condition) {
		this.condition = condition;
	}

	public Long getRebateClassId() {
		return rebateClassId;
	}
	
	/**
	 * Unboxes and delegates to the long overload, so a null argument throws NullPointerException
	 * and the object field id is refreshed the same way.
	 */
	public void setRebateClassId(Long rebateClassId) {
		this.setRebateClassId(rebateClassId.longValue());
	}

	public String getRebateTargetFormId() {
		return rebateTargetFormId;
	}

	public void setRebateTargetFormId(String rebateTargetFormId) {
		this.rebateTargetFormId = rebateTargetFormId;
	}
	public final String getRebateObjectFieldId() {
		return this._rebateObjectFieldId;
	}


	/**
	 * 初始化数据
	 */
	private void init() {
		// A null or empty map leaves the scheme id and factor engine as they were.
		if (this.rebateObjectIds == null ||this.rebateObjectIds.isEmpty()) {
			return;
		}

		DynamicObject dataObject= this.getPolicyParseObject();
		PolicyParser policyParser=new PolicyParser(dataObject);

		 
		
		// The engine is built only once, so later calls to setRebateObjectIds refresh the scheme
		// id but keep the engine built from the first policy record.
		if(_factorEnginer==null) {
			List<DynamicObject> calcFactorList=policyParser.getCalcFactorList();
			// Each calc factor's sourcecolid string is parsed to a Long factor key; a non-numeric
			// value throws NumberFormatException before the engine is built.
			Object [] factorPks=calcFactorList.stream().map(v->{return Long.parseLong(v.getString("sourcecolid"));}).toArray();
			List<Factor> factors=RebateFactorServiceHelper.getFactorList(factorPks);
			_factorEnginer=new FactorEngine(factors, calcFactorList);
		}
		 
		this._rebateSchemeId=policyParser.getRebateSchemeId();

	}

	public FactorEngine getFactorEngine() {
		return _factorEnginer;
	}

	/**
	 * 获取政策取值规则
	 */
	public final DynamicObject getPolicyParseObject() {
		// Only the first entry in the map's iteration order picks the policy record, and null
		// comes back when no ids are set, so callers outside init must check for it.
		if (this.rebateObjectIds == null || this.rebateObjectIds.isEmpty()) {
			return null;
		}
		return PolicyParseRuleHelper.getPolicParseData(this.rebateObjectIds.entrySet().iterator().next().getValue());
	}

	public final long getJudgeBasisId() {
		return judgeBasisId;
	}

	public void setJudgeBasisId(long judgeBasisId) {
		this.judgeBasisId = judgeBasisId;
	}

	

	public final long getRebateCalcFormulaId() {
		return rebateCalcFormulaId;
	}

	public void setRebateCalcFormulaId(long rebateCalcFormulaId) {
		this.rebateCalcFormulaId = rebateCalcFormulaId;
	}

	public void setRebateClassId(long rebateClassId) {
		this.rebateClassId = rebateClassId;
		// Each assignment loads the rebate class record and copies its object field id, so
		// getRebateObjectFieldId reflects the last class set.
		RebateClass rebateClass = new RebateClass(RebateClassServiceHelper.getRebateClass(rebateClassId));
		this._rebateObjectFieldId = rebateClass.getRebateObjectFieldId();
	}
	
	public DynamicObject getCurrency() {
		// Loaded from bd_currency on first use and then reused; currencyId is only assigned in
		// newInstance, so the cached record matches it.
		if(_currency==null)
			_currency=BusinessDataServiceHelper.loadSingle(this.currencyId,"bd_currency");
		
		return _currency;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	private String mainTaskid;

	public String getMainTaskid() {
		return mainTaskid;
	}
	public void setMainTaskid(String mainTaskid) {
		this.mainTaskid = mainTaskid;
	}

}
