/*
 * Records rebate task progress in two entities: main tasks, which are saved as soon as they are
 * created, and sub tasks linked to a main task by its number. createNewSubTask only builds the sub
 * task in memory, so the caller has to save it before logSubTask can find it by task number,
 * update its status and append timestamped messages.
 */
package kd.mpscmm.msrcs.business.logger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class RebateLoggerService {

    public static final DynamicObject createNewTask(String taskNo, String optype, String desc) {
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper
                .getDataEntityType("msrcs_task"));
        dynamicObject.set("taskno", taskNo);
        dynamicObject.set("starttime", TimeServiceHelper.now());
        dynamicObject.set("status", "A");
        dynamicObject.set("creatorid", RequestContext.get().getCurrUserId());
        dynamicObject.set("optype", optype);
        dynamicObject.set("detail", desc);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return dynamicObject;
    }

    public static final DynamicObject createNewSubTask(String mainTaskNo, String taskNo, long sourceId, String sourceNo){
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper
                .getDataEntityType("msrcs_subtask"));
        dynamicObject.set("taskno", taskNo);
        dynamicObject.set("maintaskno",mainTaskNo);
        dynamicObject.set("starttime", TimeServiceHelper.now());
        dynamicObject.set("status", "A");
        dynamicObject.set("creatorid", RequestContext.get().getCurrUserId());
        dynamicObject.set("sourceid",sourceId);
        // A null or empty source bill number is stored as a single space instead.
        dynamicObject.set("sourcebillno",(sourceNo == null || sourceNo.equalsIgnoreCase(""))? " ":sourceNo);
        return dynamicObject;
    }

    public static final void logSubTask(String taskNo, String status, String msg) {
        QFilter filter = new QFilter("taskno", "=", taskNo);
        DynamicObject subtask = BusinessDataServiceHelper.loadSingleFromCache("msrcs_subtask", filter.toArray());
        // A null or empty status or message leaves that field unchanged, but the record is still
        // saved either way.
        if(StringUtil.isNotEmpty(status)) {
            subtask.set("status", status);
        }
        if(StringUtil.isNotEmpty(msg)) {
            String now = TimeServiceHelper.formatUserNow();
            // The message is appended, not replaced: a newline and a space, then the
            // user-formatted current time, then the message with no separator in between.
            subtask.set("detail", subtask.getString("detail") + "\n " + now + msg);
        }
        SaveServiceHelper.save(new DynamicObject[]{subtask});
    }
}
