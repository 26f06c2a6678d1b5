/*
 * Wraps a data source record and reads its source bill, its field mapping rows and an optional
 * stored filter. Each mapping row in the entity collection pairs a model property id with a source
 * property id. getDataSourceBotpPropertyMap turns these rows into a map from model property to
 * source column id, resolved against the source bill's entity type.
 */
package kd.mpscmm.msrcs.common.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.common.util.EntityUtil;

public class RebateDataSource {

	public final DynamicObject dataSource;
	
	public RebateDataSource(DynamicObject dataSource) {
		this.dataSource=dataSource;
	}
	
	public final DynamicObjectCollection getDataSourceBotpProperties() {
		return dataSource.getDynamicObjectCollection("entity");
	}
	
	public final Map<String, String> getDataSourceBotpPropertyMap() {
		DynamicObjectCollection properties = getDataSourceBotpProperties();
		
		String sourceEntityId=getSourceBillEntityId();
		// The source bill's entity type is loaded once and used to resolve every row's source
		// property, which may be a plain field or a field inside an entry.
		MainEntityType sourceEntityType=EntityUtil.getMainEntityType(sourceEntityId);
		Map<String,String> propertiesMap = new HashMap<>();
		for (DynamicObject property : properties) {
			String sourcePropertyId=EntityUtil.getColFullId(sourceEntityType,getBotpSourcePropertyId(property));
			String rebateModelPropertyId=getBotpRebateModelPropertyId(property);
			// Keyed by model property. If two rows name the same model property, the later row's
			// source column replaces the earlier one.
			propertiesMap.put(rebateModelPropertyId,sourcePropertyId);
		}
		
		return propertiesMap;
	}
	
	public final String getSourceBillEntityId() {
		return (String) dataSource.getDynamicObject("srcbill").getPkValue();
	}
	
	/**
	 * 获取映射的源字段 可能简单字段和字段+分录
	 * @param botpDataObject 映射分录对象
	 * @return 字段id
	 */
	public final String getBotpSourcePropertyId(DynamicObject botpDataObject) {
		return botpDataObject.getString("srcpropid");
	}
	
	public final String getBotpRebateModelPropertyId(DynamicObject botpDataObject) {
		return botpDataObject.getString("modelpropid");
	}
	
	public final QFilter getFilter() {
		String qFilterStr=dataSource.getString("qfitlerstr");
		if(StringUtils.isNotEmpty(qFilterStr)){
			// The filter is rebuilt from its serialized text on every call. Without text the
			// method returns null, so callers must handle a missing filter.
			return QFilter.fromSerializedString(qFilterStr);
		}
		
		return null;
	}
}
