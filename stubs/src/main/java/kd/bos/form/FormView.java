// Stand-in for the kd.bos platform: an open form - its plug-ins, model, controls, dialogs, messages, page cache.
package kd.bos.form;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {

    /** A message the form showed: kind is "message", "tip", "error" (an exception of a plug-in) or "success". */
    public record Message(String kind, String text) {
        @Override
        public String toString() {
            return kind + ": " + text;
        }
    }

    private final MainEntityType type;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final List<FormShowParameter> openDialogs = new ArrayList<>();
    private final List<FormShowParameter> shownDialogs = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String> changes = new ArrayList<>();
    private FormModel model;

    private FormView(MainEntityType type) {
        this.type = type;
    }

    /** Opens a form: a new data entity (pk null) or the stored one, with its plug-ins, events in the platform's order. */
    public static FormView open(String formId, Object pk) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(formId);
        if (type == null) {
            throw new KDBizException("no form " + formId);
        }
        DynamicObject data = pk == null ? BusinessDataServiceHelper.newDynamicObject(formId)
                : BusinessDataServiceHelper.loadSingle(pk, formId);
        if (data == null) {
            throw new KDBizException(String.format("%s has no data %s", formId, pk));
        }
        FormView view = new FormView(type);
        view.model = new FormModel(view, type, data);
        for (String className : type.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new KDBizException("cannot create plug-in " + className + ": " + e);
            }
        }
        EventObject e = new EventObject(view);
        view.fire(p -> p.registerListener(e));
        view.fire(pk == null ? p -> p.afterCreateNewData(e) : p -> p.afterLoadData(e));
        view.fire(p -> p.beforeBindData(e));
        view.fire(p -> p.afterBindData(e));
        return view;
    }

    public static FormView open(String formId) {
        return open(formId, null);
    }

    // ---- what a person does ----

    /** Clicks a control; false when no plug-in listens to it. */
    public boolean click(String key) {
        Control control = controls.get(key.toLowerCase());
        if (control == null || control.getClickListeners().isEmpty()) {
            return false;
        }
        EventObject e = new EventObject(control);
        for (AbstractFormPlugin p : new ArrayList<>(control.getClickListeners())) {
            guard(() -> p.click(e));
        }
        return true;
    }

    /** Sets a value as a person types it (a base-data field takes the pk); raises propertyChanged. */
    public void set(String key, Object value) {
        model.setValue(key, value);
    }

    public void set(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    /** Focuses a row of an entry; the row just past the last one is added first (a person's "add row"). */
    public void row(String entryKey, int row) {
        if (row == model.getEntryEntity(entryKey).size()) {
            model.createNewEntryRow(entryKey);
        }
        model.setEntryCurrentRowIndex(entryKey, row);
    }

    /** The dialog the plug-in opened last and that is not answered yet, or null. */
    public FormShowParameter getDialog() {
        return openDialogs.isEmpty() ? null : openDialogs.get(openDialogs.size() - 1);
    }

    /** Answers the last dialog with what it returns (null = closed without choosing). */
    public void reply(Object returnData) {
        FormShowParameter dialog = getDialog();
        if (dialog == null) {
            throw new KDBizException("no dialog is open");
        }
        openDialogs.remove(openDialogs.size() - 1);
        CloseCallBack callBack = dialog.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        for (AbstractFormPlugin p : plugins) {
            if (callBack.getPlugin() == null || callBack.getPlugin() == p) {
                guard(() -> p.closedCallBack(e));
            }
        }
    }

    /**
     * Answers the last dialog as a person would: a list takes pk(s) (comma separated) and returns the chosen rows,
     * the field selector takes a field key of its tree, any other dialog gets the text itself.
     */
    public void replyText(String text) {
        FormShowParameter dialog = getDialog();
        if (dialog == null) {
            throw new KDBizException("no dialog is open");
        }
        if (text == null || text.isEmpty()) {
            reply(null);
        } else if (dialog instanceof ListShowParameter) {
            ListSelectedRowCollection chosen = new ListSelectedRowCollection();
            List<ListSelectedRow> rows = listRows((ListShowParameter) dialog);
            for (String pk : text.split("[,\\s]+")) {
                ListSelectedRow row = rows.stream().filter(r -> String.valueOf(r.getPrimaryKeyValue()).equals(pk))
                        .findFirst().orElseThrow(() -> new KDBizException("the list has no row " + pk));
                chosen.add(row);
            }
            reply(chosen);
        } else if ("botp_selectfield".equals(dialog.getFormId())
                && dialog.getCustomParams().get("treenodes") instanceof String) {
            TreeNode root = fieldTree(dialog);
            if (root.getTreeNode(text) == null || text.equals(root.getId())) {
                throw new KDBizException("the field tree has no field " + text);
            }
            reply(text);
        } else {
            reply(text);
        }
    }

    /** Runs an operation of the form: beforeDoOperation, then the operation with its op plug-ins on the data entity. */
    public OperationResult op(String key) {
        AbstractOperate operate = new AbstractOperate(key) {
        };
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(args));
        OperationResult result;
        try {
            result = OperationServiceHelper.executeOperate(key, type.getName(), new DynamicObject[] { model.getDataEntity() },
                    OperateOption.create());
        } catch (RuntimeException ex) {
            messages.add(new Message("error", ex instanceof KDBizException ? ex.getMessage() : ex.toString()));
            return null;
        }
        messages.add(new Message("success", key + " succeeded"));
        return result;
    }

    // ---- what a person sees ----

    public List<Message> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownDialogs() {
        return shownDialogs;
    }

    /** Every value change so far, as "key[row]: old -> new". */
    public List<String> getChanges() {
        return changes;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    /** The rows a list dialog offers (its entity's rows through its filters). */
    public static List<ListSelectedRow> listRows(ListShowParameter p) {
        MainEntityType t = MetadataServiceHelper.getDataEntityType(p.getFormId());
        StringBuilder select = new StringBuilder("id");
        for (String f : new String[] { "billno", "number", "name" }) {
            if (t.getProperties().containsKey(f)) {
                select.append(',').append(f);
            }
        }
        List<ListSelectedRow> rows = new ArrayList<>();
        QFilter[] filters = p.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        for (DynamicObject r : DataStore.query(p.getFormId(), select.toString(), filters)) {
            String billNo = t.getProperties().containsKey("billno") ? r.getString("billno")
                    : t.getProperties().containsKey("number") ? r.getString("number") : null;
            String name = t.getProperties().containsKey("name") ? r.getString("name") : null;
            rows.add(new ListSelectedRow(r.get("id"), billNo, name));
        }
        return rows;
    }

    /** The field tree a field-selector dialog offers. */
    public static TreeNode fieldTree(FormShowParameter p) {
        return SerializationUtils.fromJsonString((String) p.getCustomParams().get("treenodes"), TreeNode.class);
    }

    /** A value as a person reads it. */
    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            Object pk = d.getPkValue();
            for (String f : new String[] { "name", "number" }) {
                if (d.getDynamicObjectType().getProperties().containsKey(f) && !d.getString(f).isEmpty()
                        && !d.getString(f).equals(String.valueOf(pk))) {
                    return pk + " (" + d.getString(f) + ")";
                }
            }
            return String.valueOf(pk);
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> pks = new ArrayList<>();
            for (DynamicObject d : (DynamicObjectCollection) v) {
                pks.add(text(d.get("fbasedataid") != null ? d.get("fbasedataid") : d));
            }
            return String.join(", ", pks);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
        }
        return String.valueOf(v);
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key.toLowerCase(), k -> newControl(key));
    }

    /**
     * In this stub nothing is displayed: the parameter is only pushed onto the open-dialog stack
     * that getDialog, reply and replyText work on, and recorded in the shown list. The platform
     * instead opens the requested form for the user.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        openDialogs.add(parameter);
        shownDialogs.add(parameter);
    }

    /**
     * In this stub the message is only appended to the messages list as kind "message" for
     * getMessages to return. The platform instead shows it to the user.
     */
    @Override
    public void showMessage(String message) {
        messages.add(new Message("message", message));
    }

    /**
     * In this stub the tip is only appended to the messages list as kind "tip". The platform
     * instead shows it to the user as a notification.
     */
    @Override
    public void showTipNotification(String message) {
        messages.add(new Message("tip", message));
    }

    /**
     * The body is empty in this stub, so no control is refreshed. The platform instead pushes the
     * field's current model value to the displayed page.
     */
    @Override
    public void updateView(String key) {
    }

    // ---- the model's calls ----

    void changed(String key, int row, boolean entry, Object oldValue, Object newValue) {
        changes.add(key + (entry ? "[" + row + "]" : "") + ": " + text(oldValue) + " -> " + text(newValue));
    }

    void firePropertyChanged(PropertyChangedArgs e) {
        fire(p -> p.propertyChanged(e));
    }

    private Control newControl(String key) {
        IDataEntityProperty prop = type.findProperty(key);
        if (prop instanceof MulComboProp) {
            return new MulComboEdit(key);
        }
        if (prop instanceof ComboProp) {
            return new ComboEdit(key);
        }
        if (prop == null && key.toLowerCase().startsWith("filtergrid")) {
            return new FilterGrid(key);
        }
        return new Control(key);
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : plugins) {
            guard(() -> event.accept(p));
        }
    }

    /** A plug-in's exception is what the platform shows the person; the form stays open. */
    private void guard(Runnable r) {
        try {
            r.run();
        } catch (KDBizException ex) {
            messages.add(new Message("error", ex.getMessage()));
        } catch (RuntimeException ex) {
            StackTraceElement at = ex.getStackTrace().length > 0 ? ex.getStackTrace()[0] : null;
            messages.add(new Message("error", ex + (at == null ? "" : " at " + at)));
        }
    }
}
