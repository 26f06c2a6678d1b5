/*
 * Collects base-data properties and groups them by the name of their parent entity, one
 * EntryConvertFieldInfo per parent, which builds the conversion records. Callers feed properties
 * through addField, then read the groups back by parent name; the main entity id is only stored
 * and returned.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class ConvertFieldPicker {

    private String mainEntityId;
    private Map<String, EntryConvertFieldInfo> convertEntryFieldMap = new HashMap<>();

    public static final ConvertFieldPicker get(){
        return new ConvertFieldPicker();
    }

    /**
     * Null and non-base-data properties are ignored, so a caller can pass every property of an
     * entity without filtering first.
     */
    public void addField(IDataEntityProperty dataEntityProperty){
        if(dataEntityProperty == null){
            return ;
        }
        if (!(dataEntityProperty instanceof BasedataProp)){
            return ;
        }

        String parent = dataEntityProperty.getParent().getName();
        EntryConvertFieldInfo entryConvertFieldInfo = convertEntryFieldMap.get(parent);
        if(entryConvertFieldInfo == null){
            entryConvertFieldInfo = new EntryConvertFieldInfo();
            convertEntryFieldMap.put(parent, entryConvertFieldInfo);
        }
        entryConvertFieldInfo.addField(dataEntityProperty);
    }

    public Set<String> getEntryList(){
        return convertEntryFieldMap.keySet();
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public void setMainEntityId(String mainEntityId) {
        this.mainEntityId = mainEntityId;
    }

    public Map<String, EntryConvertFieldInfo> getConvertEntryFieldMap() {
        return convertEntryFieldMap;
    }

    /**
     * The lookup key is the parent entity name used in addField; it returns null, not an empty
     * map, when nothing from that entity was added.
     */
    public Map<String, List<ConvertFieldInfo>> getConvertFieldInfoMap(String entityId){
        EntryConvertFieldInfo entryConvertFieldInfo = convertEntryFieldMap.get(entityId);
        if(entryConvertFieldInfo == null){
            return null;
        }
        return entryConvertFieldInfo.getConvertFieldMap();
    }

}
