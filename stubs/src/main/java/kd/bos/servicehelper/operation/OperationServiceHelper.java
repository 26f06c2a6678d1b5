// Stand-in for the kd.bos platform: runs an operation (op plug-ins, validators, then save/delete) on data packages.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {
    /**
     * The entity's op plug-ins for the key get onPreparePropertys and onAddValidators; every validator runs; then
     * "delete" removes the objects and any other key saves them ("enable"/"disable" first set field enable to
     * "1"/"0" where it exists; a bill saved with an empty billno gets one, as a coding rule would give).
     */
    public static OperationResult executeOperate(String opKey, String entityId, DynamicObject[] dataEntities,
            OperateOption option) {
        // The option argument is ignored in this stub, while the platform operation reads its
        // settings. Validators run, but their findings are not collected into the returned
        // OperationResult.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String className : type.getOpPlugins(opKey)) {
            plugins.add(TypesContainer.createInstance(className));
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepareArgs);
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onAddValidators(validatorArgs);
        }
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.validate();
        }
        perform(opKey, entityId, type, dataEntities);
        for (int i = 0; i < dataEntities.length; i++) {
            result.getBillNos().put(String.valueOf(i), billNo(type, dataEntities[i]));
        }
        return result;
    }

    private static void perform(String opKey, String entityId, MainEntityType type, DynamicObject[] dataEntities) {
        if ("delete".equals(opKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                DataStore.delete(entityId, dataEntity.getPkValue());
            }
            return;
        }
        boolean hasEnable = type.getProperties().containsKey("enable");
        for (DynamicObject dataEntity : dataEntities) {
            if (hasEnable && ("enable".equals(opKey) || "disable".equals(opKey))) {
                dataEntity.set("enable", "enable".equals(opKey) ? "1" : "0");
            }
        }
        SaveServiceHelper.save(dataEntities);
        if (type.getProperties().containsKey("billno")) {
            for (DynamicObject dataEntity : dataEntities) {
                if (dataEntity.getString("billno").isEmpty()) {
                    String prefix = entityId.substring(entityId.indexOf('_') + 1).toUpperCase();
                    dataEntity.set("billno", prefix + "-" + dataEntity.getPkValue());
                    SaveServiceHelper.save(new DynamicObject[] {dataEntity});
                }
            }
        }
    }

    private static String billNo(MainEntityType type, DynamicObject dataEntity) {
        return type.getProperties().containsKey("billno") ? dataEntity.getString("billno")
                : String.valueOf(dataEntity.getPkValue());
    }
}
