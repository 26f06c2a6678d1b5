/*
 * Wraps a rebate output setting and answers questions about its target and its botpentry mapping
 * rows. Most methods scan the mapping rows and filter on their codes. handtype a, b or c selects
 * bill-unique, row-unique and row-sum rows. valuetype and sourcefieldtype select rows that copy a
 * model field or the calculation result. The two form-id getters throw a business exception when
 * their reference is unset. The result lookups instead return an empty string or null.
 */
package kd.mpscmm.msrcs.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msrcs.common.constant.RebateOutputConst;

public class RebateOutput {

	public final DynamicObject rebateOutputObject;

	public RebateOutput (DynamicObject rebateOutputObject){
		this.rebateOutputObject=rebateOutputObject;
	}

	/**
	 * 获取返利输出目标类型
	 *
	 * @return 返利输出目标类型
	 */
	public final String getOutTargetFormId(){
		// A missing output target stops processing with KDBizException instead of returning null.
		// The form id is the target's primary key cast to String.
		DynamicObject targetObject = rebateOutputObject.getDynamicObject("output");
		if(targetObject==null){
			throw new KDBizException("未设置返利输出目标");
		}

		return (String) targetObject.getPkValue();
	}

	/**
	 * 获取源单政策计算目标
	 *
	 * @return 政策对象表单Id
	 */
	public final String getSrcPolicyTargetFormId(){
		// Same rule as the output target: an unset policy target raises KDBizException.
		DynamicObject policyTarget = rebateOutputObject.getDynamicObject("policytarget");
		if(policyTarget==null){
			throw new KDBizException("未设置政策对象");
		}

		return (String) policyTarget.getPkValue();
	}

	/**
	 * 获取转换映射字段集合
	 *
	 * @return 集合
	 */
	public final DynamicObjectCollection getBotpCollection(){
		return rebateOutputObject.getDynamicObjectCollection("botpentry");
	}

	/**
	 * 获取转换关系只从返利模型取值的记录
	 *
	 * @return 转换记录
	 */
	public final List<DynamicObject> getBotpCollectionOnlyFromModel(){
		DynamicObjectCollection botpCollection = getBotpCollection();
		List<DynamicObject> retList=new ArrayList<>(2);
		for (DynamicObject botp : botpCollection) {
			// A row is kept only when its value type is source field (0) and its source field type
			// is rebate model (A), compared without regard to case. An empty list means no row
			// copies a model field directly.
			if(botp.getString("valuetype").equalsIgnoreCase(RebateOutputConst.VALUETYPE_SOURCEFIELD)
					&&botp.getString("sourcefieldtype").equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_REBATEMODEL)) {
				retList.add(botp);
			}
		}
		
		return retList;
	}
	
	/**
	 * 获取单据唯一性字段
	 *
	 * @return 目标字段标识列表
	 */
	public final List<String> getBillUniqueField(){
		// Picks rows with handtype a and returns their tid values in row order.
		// getBillUniqueBotpProperties uses the same filter but returns the rows themselves, so the
		// two filters must change together.
		return rebateOutputObject
				.getDynamicObjectCollection("botpentry")
				.stream()
				.filter(p -> p.getString("handtype").equalsIgnoreCase("a"))
				.map(v -> v.getString("tid"))
				.collect(Collectors.toList());
	}

	/**
	 * 获取单据唯一性字段配置
	 *
	 * @return 映射分录列表
	 */
	public final List<DynamicObject> getBillUniqueBotpProperties(){
		return rebateOutputObject
				.getDynamicObjectCollection("botpentry")
				.stream()
				.filter(p -> p.getString("handtype").equalsIgnoreCase("a"))
				.collect(Collectors.toList());
	}


	/**
	 * 获取单据行唯一性字段
	 *
	 * @return 映射分录列表
	 */
	public final List<DynamicObject> getRowUniqueField(){
		// Matching ignores case, so a row with handtype B is included as well.
		return rebateOutputObject
				.getDynamicObjectCollection("botpentry")
				.stream()
				.filter(p -> p.getString("handtype").equalsIgnoreCase("b"))
				.collect(Collectors.toList());
	}

	/**
	 * 获取单据行唯一性字段求和配置
	 *
	 * @return 映射分录列表
	 */
	public final List<DynamicObject> getRowUniqueSumField(){
		// Returns whole rows with handtype c, so callers can read any column of the sum settings.
		return rebateOutputObject
				.getDynamicObjectCollection("botpentry")
				.stream()
				.filter(p -> p.getString("handtype").equalsIgnoreCase("c"))
				.collect(Collectors.toList());
	}
	
	/**
	 * 获取返利结果输出字段名称
	 *
	 * @return 返利结果输出字段名称，未配置时为空字符串
	 */
	public final String getTargetResultFieldName(){
		DynamicObjectCollection botpEntryCollection = rebateOutputObject.getDynamicObjectCollection("botpentry");
		for (DynamicObject botpProperty : botpEntryCollection) {
			String valueType = botpProperty.getString("valuetype");
			String sourceFieldType = botpProperty.getString("sourcefieldtype");
			String sid = botpProperty.getString("sid");
			
			// A row matches when its value type is source field (0), its source field type is
			// result (D) and its sid equals CustomField.getCalcResultKey(). The first matching row
			// wins and any later ones are ignored.
			if(valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_SOURCEFIELD)
			  &&sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_RESULT)
			  &&sid.equalsIgnoreCase(CustomField.getCalcResultKey())) {
				return botpProperty.getString("tid");
			}
		}
		
		// With no matching row the result is the empty string, never null.
		return "";
	}
	
	/**
	 * 获取返利结果输出字段配置对象
	 * 
	 * @implNote 查找规则来源字段是：返利结果
	 *
	 * @return DynamicObject
	 */
	public final DynamicObject getTargetResultSettingObject(){
		DynamicObjectCollection botpEntryCollection = rebateOutputObject.getDynamicObjectCollection("botpentry");
		for (DynamicObject botpProperty : botpEntryCollection) {
			String valueType = botpProperty.getString("valuetype");
			String sourceFieldType = botpProperty.getString("sourcefieldtype");
			String sid = botpProperty.getString("sid");
			
			// Same match as getTargetResultFieldName, but the whole row is returned. Keep the two
			// conditions in step.
			if(valueType.equalsIgnoreCase(RebateOutputConst.VALUETYPE_SOURCEFIELD)
			  &&sourceFieldType.equalsIgnoreCase(RebateOutputConst.SOURCEFIELDTYPE_RESULT)
			  &&sid.equalsIgnoreCase(CustomField.getCalcResultKey())) {
				return botpProperty;
			}
		}
		
		// Returns null when no row matches, unlike the empty string from getTargetResultFieldName.
		return null;
	}

	public DynamicObject getRebateOutputObject() {
		return rebateOutputObject;
	}
}
