/*
 * Writes converted base-data ids back onto the bill, walking the same entries and field filter as
 * BasedataPkFetch. The entry equal to the main entity id is the bill header, and every other entry
 * is visited row by row. Each matching field's current id is looked up in the map from the fetch
 * step, and the result replaces it.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BasedataPkSet {

    /**
     * 待转换单据数据包
     */
    private DynamicObject mainDataObject;
    /**
     * Its entry list and main entity id must match those used for fetching, so that every id that
     * was read is written back.
     */
    private ConvertFieldPicker convertFieldPicker;

    public static final BasedataPkSet get(
            DynamicObject mainDataObject,
            ConvertFieldPicker convertFieldPicker){
        BasedataPkSet basedataPkSet = new BasedataPkSet();
        basedataPkSet.mainDataObject = mainDataObject;
        basedataPkSet.convertFieldPicker = convertFieldPicker;

        return basedataPkSet;
    }

    public void setNewPks(List<ConvertFieldInfo> convertFieldList, Map<Object, Object> targetPkValueMap){
        _setNewPks(convertFieldList, targetPkValueMap);
    }

    /**
     * 设置目标单据中所有指定基础资料的id值
     */
    private void _setNewPks(List<ConvertFieldInfo> convertFieldList, Map<Object, Object> targetPkValueMap){
        Set<String> entryList = convertFieldPicker.getEntryList();
        for (String entryName : entryList){
            if(entryName.equals(convertFieldPicker.getMainEntityId())){
                __setHeadNewPks(entryName, convertFieldList, targetPkValueMap);
            }else{
                __setEntryNewPks(entryName, convertFieldList, targetPkValueMap);
            }
        }
    }

    /**
     * 设置目标单据单据头中所有指定基础资料的id值
     */
    private void __setHeadNewPks(String entryName, List<ConvertFieldInfo> convertFieldList, Map<Object, Object> targetPkValueMap){
        __setNewPks(entryName, this.mainDataObject, convertFieldList, targetPkValueMap);
    }

    /**
     * 获取目标单据分录指定行中基础资料的id值 并 进行设置
     */
    private void __setNewPks(String entryName, DynamicObject dataObject, List<ConvertFieldInfo> convertFieldList, Map<Object, Object> targetPkValueMap){
        DynamicObject basedataObject = null;
        for (ConvertFieldInfo convertFieldInfo : convertFieldList){
            // Fields are matched to the entry by parent id, ignoring case, just as in the fetch
            // step.
            if(entryName.equalsIgnoreCase(convertFieldInfo.getParentId())){
                basedataObject = dataObject.getDynamicObject(convertFieldInfo.getFieldKey());
                // Empty references are left as they are.
                if (basedataObject == null){
                    continue;
                }
                Object headPkValue = basedataObject.getPkValue();
                // Sets the field's id property (the field key plus "_id") rather than the object
                // itself; an id missing from the map writes null.
                dataObject.set(convertFieldInfo.getFieldKey() + "_id", targetPkValueMap.get(headPkValue));
            }
        }
    }

    /**
     * 获取目标单据分录中基础资料的id值 并 进行设置
     */
    private void __setEntryNewPks(String entryName, List<ConvertFieldInfo> convertFieldList, Map<Object, Object> targetPkValueMap){
        // Every row of the entry is rewritten with the same field list and map.
        DynamicObjectCollection entryDataCollection = this.mainDataObject.getDynamicObjectCollection(entryName);
        for(DynamicObject entryRowData: entryDataCollection){
            __setNewPks(entryName, entryRowData, convertFieldList, targetPkValueMap);
        }
    }

}
