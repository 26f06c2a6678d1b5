/*
 * Static helpers that read a reference field's key from a DynamicObject through its "<name>_id"
 * property.
 */
package kd.mpscmm.msrcs.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 动态对象工具类
 **/
public class DynamicObjectUtils{

	private DynamicObjectUtils(){}

	/**
	 * 取主键字段的数值(long)
	 */
	public static long getDynamicObjectLPkValue(DynamicObject data, String name){
		// For the name "material", the property read is "material_id"; a null data argument throws
		// NullPointerException.
		return data.getLong(String.join("_", name, "id"));
	}


	/**
	 * 取主键字段的数值(String)
	 */
	public static String getDynamicObjectSPkValue(DynamicObject data, String name){
		return data.getString(String.join("_", name, "id"));
	}

}
