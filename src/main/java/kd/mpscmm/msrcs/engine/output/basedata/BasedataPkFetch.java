/*
 * Reads base-data ids from a bill and translates them into the ids of the matching records under
 * the bill's main organization, by way of the master id. Reading walks the picker's entry list:
 * the entry equal to the main entity id is read from the bill header, and every other entry is
 * read row by row. Conversion runs two queries and joins them on the master id. It returns a map
 * from each original id to its target id, which BasedataPkSet then uses.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 取值链路为 原数据id -> 主数据id -> 组织下数据id
 */
public class BasedataPkFetch {

    /**
     * 待转换单据数据包
     */
    private DynamicObject mainDataObject;
    /**
     * Supplies the entry list and the main entity id that decide where fields are read.
     */
    private ConvertFieldPicker convertFieldPicker;
    /**
     * The organization that the converted ids must belong to; it is passed to the second query.
     */
    private Long mainOrgPkValue;

    /**
     * 构建上下文
     */
    public static final BasedataPkFetch get(
            DynamicObject mainDataObject,
            Long mainOrgPkValue,
            ConvertFieldPicker convertFieldPicker){
        BasedataPkFetch basedataPkFetch = new BasedataPkFetch();
        basedataPkFetch.mainDataObject = mainDataObject;
        basedataPkFetch.convertFieldPicker = convertFieldPicker;
        basedataPkFetch.mainOrgPkValue = mainOrgPkValue;

        return basedataPkFetch;
    }

    /**
     * 获取本单据中所有指定基础资料的id值
     */
    public List<Object> getOriginalPks(List<ConvertFieldInfo> convertFieldList){
        return _getOriginalPks(convertFieldList);
    }


    /**
     * 将指定基础资料id转换到本单据组织下的对应基础资料id值
     */
    public Map<Object, Object> convertToTargetOrgId(
            String baseEntityId,
            String masterProp,
            List<Object> pkValues){
        return __getMasterId(baseEntityId, masterProp, pkValues);
    }

    /**
     * 获取目标单据中所有指定基础资料的id值
     */
    private List<Object> _getOriginalPks(List<ConvertFieldInfo> convertFieldList){
        // Results from all entries go into one list, so an id used in several fields or rows
        // appears more than once; duplicates are removed only when querying.
        Set<String> entryList = convertFieldPicker.getEntryList();
        List<Object> pkValues = new ArrayList<>();
        for (String entryName : entryList){
            if(entryName.equals(convertFieldPicker.getMainEntityId())){
                pkValues.addAll(__getOriginalHeadPks(entryName, convertFieldList));
            }else{
                pkValues.addAll(__getOriginalEntryPks(entryName, convertFieldList));
            }
        }
        return pkValues;
    }

    /**
     * 获取目标单据单据头中所有指定基础资料的id值
     */
    private List<Object> __getOriginalHeadPks(String entryName, List<ConvertFieldInfo> convertFieldList){
        return __getOriginalPks(entryName, mainDataObject, convertFieldList);
    }

    /**
     * 获取目标单据分录指定行中所有指定基础资料的id值
     */
    private List<Object> __getOriginalPks(String entryName, DynamicObject dataObject, List<ConvertFieldInfo> convertFieldList){
        List<Object> pkValues = new ArrayList<>();
        DynamicObject basedataObject = null;
        for (ConvertFieldInfo convertFieldInfo : convertFieldList){

            // Only fields whose parent id matches this entry, ignoring case, are read from this
            // object.
            if(entryName.equalsIgnoreCase(convertFieldInfo.getParentId())){
                basedataObject = dataObject.getDynamicObject(convertFieldInfo.getFieldKey());
                // An empty reference or a null primary key adds nothing to the list.
                if (basedataObject == null){
                    continue;
                }
                Object headPkValue = basedataObject.getPkValue();
                if(headPkValue != null){
                    pkValues.add(headPkValue);
                }
            }
        }
        return pkValues;
    }

    /**
     * 获取目标单据分录中所有指定基础资料的id值
     */
    private List<Object> __getOriginalEntryPks(String entryName, List<ConvertFieldInfo> convertFieldList){
        DynamicObjectCollection entryDataCollection = this.mainDataObject.getDynamicObjectCollection(entryName);
        List<Object> entryPkValues = new ArrayList<>();
        for(DynamicObject entryRowData: entryDataCollection){
            entryPkValues.addAll(__getOriginalPks(entryName, entryRowData, convertFieldList));
        }
        return entryPkValues;
    }

    private Map<Object, Object> __getMasterId(String baseEntityId, String masterProp, List<Object> pkValues) {
        // Null or empty input returns an empty map without running any query.
        Map<Object, Object> ret = new HashMap<>(pkValues == null? 0: pkValues.size());
        if(pkValues == null || pkValues.size() == 0){
            return ret;
        }

        // 1.查询所有基础资料id的主数据id
        QFilter filter = new QFilter("id", "in", pkValues.stream().distinct().collect(Collectors.toList()));
        DynamicObjectCollection dataCollection = QueryServiceHelper.query(baseEntityId, "id,"+masterProp, filter.toArray());

        Map<Object, Object> idToMasterId = new HashMap<>();
        // 2.构建基础资料id 与 主数据id 映射关系
        for(DynamicObject dataObject:dataCollection){
            idToMasterId.put(dataObject.get("id"), dataObject.get(masterProp));
        }

        // 3.查询该基础资料下所有对应所属组织的内的id
        QFilter masterfilter = new QFilter(masterProp, "in", dataCollection.stream().map(v->v.get(masterProp)).toArray());
        // Step two asks the base-data service for the records under the main organization whose
        // master id is among those found.
        DynamicObjectCollection targetDataCollection = BaseDataServiceHelper.queryBaseData(baseEntityId, mainOrgPkValue, masterfilter, "id,"+masterProp);
        // 4.构建主数据id与基础资料id映射关系
        Map<Object, Object> masterIdToTargetId = new HashMap<>();
        for(DynamicObject targetDataObject: targetDataCollection){
            // If several records under the organization share one master id, the later record
            // overwrites the earlier.
            masterIdToTargetId.put(targetDataObject.get(masterProp), targetDataObject.get("id"));
        }

        // 5.id -> masterid -> orgid
        for(Map.Entry<Object, Object> oldData: idToMasterId.entrySet()){
            // An original id whose master has no record under the organization maps to null.
            // Example: ids 10 and 12 with masters 5 and 6, where only master 5 has record 30, give
            // {10=30, 12=null}.
            Object targetId = masterIdToTargetId.get(oldData.getValue());
            ret.put(oldData.getKey(), targetId);
        }
        return ret;
    }

}
