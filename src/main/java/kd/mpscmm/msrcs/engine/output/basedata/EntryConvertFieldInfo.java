/*
 * Builds ConvertFieldInfo records for base-data properties, each holding the property name, its
 * base entity id, that entity's master-id property name and the parent entity name. It stores them
 * in lists keyed by each record's entity id.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;

public class EntryConvertFieldInfo {

    private Map<String, List<ConvertFieldInfo>> convertFieldMap = new HashMap<>();

    public Map<String, List<ConvertFieldInfo>> getConvertFieldMap() {
        return convertFieldMap;
    }

    public void setConvertFieldMap(Map<String, List<ConvertFieldInfo>> convertFieldMap) {
        this.convertFieldMap = convertFieldMap;
    }

    public void addField(IDataEntityProperty dataEntityProperty){
        String tid = dataEntityProperty.getName();
        String baseEntityId = ((BasedataProp)dataEntityProperty).getBaseEntityId();
        // The property is skipped when its name is not already a map key and the base-data control
        // check on its base entity returns false.
        if (!convertFieldMap.containsKey(tid) && !BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId)){
            return ;
        }

        String masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
        // A base entity without a master-id property yields no record.
        if (StringUtils.isEmpty(masterIdProp)){
            return ;
        }

        ConvertFieldInfo convertFieldInfo = new ConvertFieldInfo(
                tid,
                baseEntityId,
                masterIdProp,
                dataEntityProperty.getParent().getName()
        );
        _putConvertField(convertFieldInfo);
    }

    /**
     * The list is created on first use, so records sharing an entity id accumulate rather than
     * replace each other.
     */
    private void _putConvertField(ConvertFieldInfo convertFieldInfo){
        List<ConvertFieldInfo> entityFieldList = convertFieldMap.get(convertFieldInfo.getEntityId());
        if(entityFieldList == null){
            entityFieldList = new ArrayList<>();
            convertFieldMap.put(convertFieldInfo.getEntityId(), entityFieldList);
        }
        entityFieldList.add(convertFieldInfo);
    }
}
