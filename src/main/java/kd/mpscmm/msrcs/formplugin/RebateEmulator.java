/*
 * Lets a user pick one rebate target record and run the rebate engine on it as a trial. Clicking
 * the target name field opens a list of the form set in the target form field. The close callback
 * stores the chosen row's key and bill number, then loads that record's name back into the form.
 * The execute button reloads the record by its key, builds task infos for it and runs them on the
 * engine obtained under "test_rebate". The clean button ends the run status under that key and one
 * other.
 */
package kd.mpscmm.msrcs.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.business.ExtPointServiceHelper;
import kd.mpscmm.msrcs.common.util.EntityUtil;
import kd.mpscmm.msrcs.engine.RebateEngine;
import kd.mpscmm.msrcs.engine.common.TaskStatusManager;
import kd.mpscmm.msrcs.engine.enginer.RebateTaskInfo;
import kd.mpscmm.msrcs.formplugin.base.BaseFormPlugin;
import kd.mpscmm.msrcs.task.RebateCalculateHelper;

/**
 * 模拟器插件
 */
public class RebateEmulator extends BaseFormPlugin {

    private static final String F_targetformid = "targetformid";
    private static final String F_targetvaluename = "targetvaluename";
    private static final String F_targetvalueid = "targetvalueid";

    private static final String btn_execute = "btn_execute";
    private static final String btn_clean = "btn_clean";

    @Override
    public void registerListener(EventObject e) {
        // targetformid is registered here too, but click has no branch for it, so its clicks fall
        // through to default.
        this.addClickListeners(new String[] { F_targetformid, F_targetvaluename, btn_execute, btn_clean });
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        switch (controlKey) {
            case F_targetvaluename:
                String formId = EntityUtil.getFormIdByField(this.getModel(), F_targetformid);

                // The list is for the form id read from the target form field; the action id
                // target_list_close routes the selection back to closedCallBack.
                ListShowParameter param = ShowFormHelper.createShowListForm(formId, false, 2, true);
                param.setCloseCallBack(new CloseCallBack(this, "target_list_close"));
                this.getView().showForm(param);
                break;
            case btn_execute:
                this.execute();
                break;
            case btn_clean:
                this.cleanRunStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // With no return data, the target fields are left as they were.
        if (e.getReturnData() == null) {
            return;
        }
        final String callBack = e.getActionId();
        if (callBack.equalsIgnoreCase("target_list_close")) {
            ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) e.getReturnData();
            // Only the first selected row is used, even if the list returned more.
            ListSelectedRow selectedRow = listSelectedRowCollection.get(0);
            this.getModel().setValue(F_targetvalueid, selectedRow.getPrimaryKeyValue());
            this.getModel().setValue("targetvaluebillno", selectedRow.getBillNo());

            // 反写名称
            String rebateTargetFormId = EntityUtil.getFormIdByField(this.getModel(), F_targetformid);
            // The key is read back from the model as a string and parsed; a value that is not a
            // number throws NumberFormatException.
            Long rebateTargetPkValue = Long.parseLong(this.getModel().getDataEntity().getString(F_targetvalueid));
            // Only the name property is loaded, since nothing else of the record is needed here.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(rebateTargetPkValue, rebateTargetFormId,
                    "name");

            this.getModel().setValue(F_targetvaluename, dynamicObject.getString("name"));
        }
    }

    private void cleanRunStatus() {
        // Ends the run status under both task keys; the first is the engine key that execute uses.
        TaskStatusManager.endRun("test_rebate");
        TaskStatusManager.endRun("rebate_channel_occpic_rebatetarget");
    }

    private void execute() {
        // 查找对象
        String rebateTargetFormId = EntityUtil.getFormIdByField(this.getModel(), F_targetformid);
        // A target must have been picked first, or the stored id cannot be parsed.
        Long rebateTargetPkValue = Long.parseLong(this.getModel().getDataEntity().getString(F_targetvalueid));
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(rebateTargetPkValue, rebateTargetFormId);
        // Wrapped in a one-element array because the task builder takes an array of targets.
        DynamicObject[] targetArray = { dynamicObject };

        // 执行
        RebateTaskInfo[] rebateTaskArray = RebateCalculateHelper.buildRebateTaskInfoArray(targetArray,
                rebateTargetFormId, ExtPointServiceHelper.getTargetGroupRebatePluginProxy());
        RebateEngine rebateEngine = RebateEngine.get("test_rebate");
        for (RebateTaskInfo rebateTaskInfo : rebateTaskArray) {
            rebateEngine.addTask(rebateTaskInfo);
        }
        // Runs once, after every task built for the target has been added.
        rebateEngine.run();
    }

}
