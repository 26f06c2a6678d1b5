/*
 * Wraps a rebate class record and reads two of its fields: the rebate field id as text, and the
 * scheme id from rebateschema_id as a long.
 */
package kd.mpscmm.msrcs.common.model;

import kd.bos.dataentity.entity.DynamicObject;

public class RebateClass {
	
	public final DynamicObject rebateClassObject;
	
	public RebateClass(DynamicObject rebateClassObject) {
		this.rebateClassObject=rebateClassObject;
	}
	
	/**
	 * 返利字段ID
	 * @return 字段ID
	 */
	public String getRebateObjectFieldId(){
		return rebateClassObject.getString("rebatefield");
	}
	
	/**
	 * 返利方案ID
	 * @return 方案ID
	 */
	public long getRebateSchemeId() {
		return rebateClassObject.getLong("rebateschema_id");
	}
}
