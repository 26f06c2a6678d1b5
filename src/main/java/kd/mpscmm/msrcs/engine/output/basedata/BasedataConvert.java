/*
 * Rewrites base-data references on a target bill so that they point at the matching records of the
 * bill's main organization. Construction loads the target form metadata, registers with a shared
 * field picker each target field named by a mapping row's "tid", and reads the main organization
 * id from the bill. convertHead reads the bill's current ids through BasedataPkFetch and writes
 * the converted ids back through BasedataPkSet. convertSourceData converts columns of
 * calculation-model rows in place. Both do nothing when no main organization id was found.
 */
package kd.mpscmm.msrcs.engine.output.basedata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.msrcs.common.model.RebateOutput;

public class BasedataConvert {

    private String entityId;
    private BillEntityType mainEntityType;
    /**
     * Shared with the fetch and set helpers, which read its entry list and main entity id, so the
     * fields registered here decide what they touch.
     */
    private ConvertFieldPicker convertFieldPicker = ConvertFieldPicker.get();
    private DynamicObjectCollection botpDataCollection;
    /**
     * Stays null when the form has no main organization field; both convert methods check it and
     * return early.
     */
    private Long mainOrgPkValue = null;
    private String mainOrgField;
    private RebateOutput rebateOutput;
    private DynamicObject mainDataObject;

    public BasedataConvert (RebateOutput rebateOutput, DynamicObject dataObject) {
        this.rebateOutput = rebateOutput;
        this.entityId = rebateOutput.getOutTargetFormId();
        this.botpDataCollection = rebateOutput.getBotpCollection();
        this.mainDataObject = dataObject;
        this.init();
    }
    /**
     * Order matters: the metadata must load before the org field name and the field list can be
     * read, and the org id is read last, from the bill data.
     */
    private void init() {
        this.mainEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(this.entityId);
        this.mainOrgField = this.mainEntityType.getMainOrg();
        this.findNeedConvertBasedataField();
        convertFieldPicker.setMainEntityId(this.entityId);
        if(StringUtils.isEmpty(mainOrgField)){
            return ;
        }
        this.mainOrgPkValue = (Long) mainDataObject.getDynamicObject(mainOrgField).getPkValue();
    }

    /**
     * Each mapping row's "tid" names a target field, whose property is looked up in the form's
     * full field map and passed to the picker. With no mapping rows nothing is registered.
     */
    private void findNeedConvertBasedataField(){
        if (botpDataCollection == null || botpDataCollection.size() == 0) {
            return ;
        }
        Map<String, IDataEntityProperty> targetFormAllFields = mainEntityType.getAllFields();
        for (DynamicObject botpData: botpDataCollection) {
            String tid = botpData.getString("tid");
            IDataEntityProperty dataEntityProperty = targetFormAllFields.get(tid);
            convertFieldPicker.addField(dataEntityProperty);
        }
    }

    /**
     * 转换目标单据基础资料字段中的组织
     */
    public void convertHead(){
        if(mainOrgPkValue == null){
            return ;
        }
        // The key of each group is passed as the base entity id, and the first field's master
        // property is used for the whole group, so the fields in a group must share one master
        // property.
        Map<String, List<ConvertFieldInfo>> convertFieldMap = convertFieldPicker.getConvertFieldInfoMap(entityId);
        if(convertFieldMap == null || convertFieldMap.size() == 0){
            return ;
        }
        BasedataPkFetch basedataPkFetch = BasedataPkFetch.get(mainDataObject, mainOrgPkValue, convertFieldPicker);
        BasedataPkSet basedataPkSet = BasedataPkSet.get(mainDataObject, convertFieldPicker);
        for(Map.Entry<String, List<ConvertFieldInfo>> convertFieldEntry: convertFieldMap.entrySet()){
            // Example: fields holding ids 10 and 12 give [10, 12]. If only 10 has a record (30)
            // under the main org, the first field becomes 30 and the second becomes null.
            List<Object> originalPks = basedataPkFetch.getOriginalPks(convertFieldEntry.getValue());
            Map<Object, Object> targetMap = basedataPkFetch.convertToTargetOrgId(
                    convertFieldEntry.getKey(),
                    convertFieldEntry.getValue().get(0).getMasterProp(),
                    originalPks);
            basedataPkSet.setNewPks(convertFieldEntry.getValue(), targetMap);
        }
    }

    /**
     * 转换源单据基础字段组织
     */
    public void convertSourceData(RowMeta rowMeta, List<Object[]> calcModelResultObjects){
        if(mainOrgPkValue == null){
            return ;
        }
        if (calcModelResultObjects == null)
            return;

        BasedataPkFetch basedataPkFetch = BasedataPkFetch.get(mainDataObject, mainOrgPkValue, convertFieldPicker);
        Map<String, IDataEntityProperty> entityAllFields = mainEntityType.getAllFields();

        // Only mapping rows that come from the model are handled; each pairs a source column "sid"
        // in the rows with a target field "tid".
        List<DynamicObject> botpOnlyFromModelCollection = rebateOutput.getBotpCollectionOnlyFromModel();
        for (DynamicObject botpConfig: botpOnlyFromModelCollection) {
            String tid = botpConfig.getString("tid");
            IDataEntityProperty dataEntityProperty = entityAllFields.get(tid);
            if(dataEntityProperty == null) {
                continue;
            }

            // The conversion goes through the master id, so a field is skipped unless it is base
            // data, under base-data control, and has a master id property.
            if (!(dataEntityProperty instanceof BasedataProp)) {
                continue;
            }
            String baseEntityId = ((BasedataProp)dataEntityProperty).getBaseEntityId();
            if (!BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId))
                continue;
            String masterIdProp = BaseDataServiceHelper.getMasterIdPropName(baseEntityId);
            if (StringUtils.isEmpty(masterIdProp))
                continue;
            String sid = botpConfig.getString("sid");
            int fieldIndex = rowMeta.getFieldIndex(sid);
            // A set is used so that each distinct id is queried only once.
            Set<Object> pkValues = new HashSet<>(calcModelResultObjects == null? 0: calcModelResultObjects.size());
            for (Object[] calcModelResultObject: calcModelResultObjects) {
                pkValues.add(calcModelResultObject[fieldIndex]);
            }
            Map<Object, Object> targetMap = basedataPkFetch.convertToTargetOrgId(
                    baseEntityId,
                    masterIdProp,
                    Arrays.asList(pkValues.toArray())
            );
            // Each row's cell is overwritten with its mapped value, and a value with no record
            // under the main org becomes null. Example: cells 10, 10, 12 with map {10=30} become
            // 30, 30, null.
            for (Object[] calcModelResultObject: calcModelResultObjects) {
                calcModelResultObject[fieldIndex] = targetMap.get(calcModelResultObject[fieldIndex]);
            }
        }
    }
}
