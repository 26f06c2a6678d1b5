// Stand-in for the kd.bos platform: the host console - loads data, runs tasks, opens forms and works them like a person.
package kd.bos.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.schedule.executor.AbstractTask;

public class Console {
    private static final String HELP = "commands: data <file> | task <class> | open <form> [pk] | set <field> [value] [row]"
            + " | row <entry> <n> | click <key> | reply [value] | op <key> | show | print <entity>";

    private final PrintStream out;
    private FormView view;
    private int seenMessages;
    private int seenDialogs;
    private int seenChanges;

    private Console(PrintStream out) {
        this.out = out;
    }

    /** args[0]: a script file; none: commands from stdin. */
    public static void main(String[] args) throws IOException {
        boolean script = args.length > 0;
        try (BufferedReader in = script ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
            new Console(out).run(in, script);
        }
    }

    private void run(BufferedReader in, boolean echo) throws IOException {
        if (!echo) {
            out.println(HELP);
        }
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                out.println("> " + line);
            }
            execute(line);
        }
    }

    /** Runs one command line and prints what a person would see. */
    private void execute(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        try {
            switch (w[0]) {
                case "data":
                    DataStore.loadJson(Files.readString(Path.of(rest), StandardCharsets.UTF_8));
                    out.println("  loaded " + rest);
                    break;
                case "task":
                    AbstractTask task = (AbstractTask) Class.forName(rest).getDeclaredConstructor().newInstance();
                    task.execute(RequestContext.get(), new HashMap<>());
                    out.println("  task " + rest + " finished");
                    break;
                case "open":
                    open(rest.split("\\s+"));
                    break;
                case "print":
                    print(rest);
                    break;
                case "help":
                    out.println("  " + HELP);
                    break;
                default:
                    formCommand(w[0], rest);
            }
        } catch (ReflectiveOperationException e) {
            out.println("  ! " + e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            out.println("  ! " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        report(w[0]);
    }

    private void open(String[] a) {
        Object pk = a.length < 2 ? null : a[1].matches("-?\\d+") ? (Object) Long.valueOf(a[1]) : a[1];
        view = FormView.open(a[0], pk);
        seenMessages = 0;
        seenDialogs = 0;
        seenChanges = 0;
        MainEntityType t = view.getModel().getDataEntityType();
        out.println("  opened " + a[0] + " " + caption(t.getDisplayName() == null ? null : t.getDisplayName().getLocaleValue())
                + (pk == null ? " (new)" : " " + pk) + ", plug-ins " + view.getPlugins().size());
    }

    private void formCommand(String cmd, String rest) {
        if (!List.of("set", "row", "click", "reply", "op", "show").contains(cmd)) {
            out.println("  ? " + HELP);
            return;
        }
        if (view == null) {
            out.println("  ! no form is open (open <form> [pk])");
            return;
        }
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (cmd) {
            case "set":
                set(a);
                break;
            case "row":
                int rows = view.getModel().getEntryEntity(a[0]).size();
                view.row(a[0], Integer.parseInt(a[1]));
                out.println("  " + a[0] + ": " + (rows < view.getModel().getEntryEntity(a[0]).size() ? "new " : "")
                        + "current row " + a[1]);
                break;
            case "click":
                if (!view.click(rest)) {
                    out.println("  (nothing listens to clicks on " + rest + ")");
                }
                break;
            case "reply":
                view.replyText(rest);
                break;
            case "op":
                view.op(rest);
                break;
            default:
                show();
        }
    }

    /** set field [value...] [row]: a trailing number on an entry field is the row; a filter grid takes a condition JSON. */
    private void set(String[] a) {
        FormModel model = (FormModel) view.getModel();
        Control control = model.getDataEntityType().findProperty(a[0]) == null ? view.getControl(a[0]) : null;
        if (control instanceof FilterGrid) {
            String json = String.join(" ", List.of(a).subList(1, a.length));
            ((FilterGrid) control).SetValue(SerializationUtils.fromJsonString(json, FilterCondition.class));
            out.println("  " + a[0] + ": condition set");
            return;
        }
        int end = a.length;
        int row = -1;
        if (model.getEntryKey(a[0]) != null && a.length > 2 && a[a.length - 1].matches("\\d+")) {
            row = Integer.parseInt(a[a.length - 1]);
            end--;
        }
        String value = String.join(" ", List.of(a).subList(1, end));
        view.set(a[0], value.isEmpty() || "null".equals(value) ? null : value, row);
    }

    /** Prints what the last command changed, the dialogs it opened and the messages it showed. */
    private void report(String cmd) {
        if (view == null) {
            return;
        }
        int before = seenChanges + seenDialogs + seenMessages;
        List<String> changes = view.getChanges();
        for (; seenChanges < changes.size(); seenChanges++) {
            out.println("  " + changes.get(seenChanges));
        }
        List<FormShowParameter> dialogs = view.getShownDialogs();
        for (; seenDialogs < dialogs.size(); seenDialogs++) {
            describe(dialogs.get(seenDialogs));
        }
        List<FormView.Message> messages = view.getMessages();
        for (; seenMessages < messages.size(); seenMessages++) {
            out.println("  [" + messages.get(seenMessages) + "]");
        }
        if (before == seenChanges + seenDialogs + seenMessages && List.of("click", "reply").contains(cmd)) {
            out.println("  (no visible change)");
        }
    }

    private void describe(FormShowParameter p) {
        String action = p.getCloseCallBack() == null ? "" : ", action " + p.getCloseCallBack().getActionId();
        if (p instanceof ListShowParameter) {
            out.println("  dialog: list of " + p.getFormId() + action + " - reply <pk>");
            for (ListSelectedRow r : FormView.listRows((ListShowParameter) p)) {
                out.println("    " + r);
            }
        } else if (p.getCustomParams().get("treenodes") instanceof String && "botp_selectfield".equals(p.getFormId())) {
            TreeNode root = FormView.fieldTree(p);
            out.println("  dialog: " + p.getFormId() + ", fields of " + root.getId() + " " + root.getText() + action
                    + " - reply <field>");
            tree(root, "    ");
        } else {
            out.println("  dialog: " + p.getFormId() + action + " - reply <value>");
            p.getCustomParams().forEach((k, v) -> out.println("    " + k + " = " + shorten(String.valueOf(v))));
        }
    }

    private void tree(TreeNode node, String indent) {
        if (node.getChildren() == null) {
            return;
        }
        for (TreeNode c : node.getChildren()) {
            List<String> subs = new ArrayList<>();
            boolean leafs = true;
            for (TreeNode s : c.getChildren() == null ? List.<TreeNode>of() : c.getChildren()) {
                if (subs.size() < 6) {
                    subs.add(s.getId().substring(s.getId().lastIndexOf('.') + 1));
                } else if (subs.size() == 6) {
                    subs.add("..");
                }
                leafs &= s.getChildren() == null && s.getId().startsWith(c.getId() + ".");
            }
            if (leafs) {
                out.println(indent + c.getId() + "  " + c.getText() + (subs.isEmpty() ? "" : "  [." + String.join(" .", subs) + "]"));
            } else {
                out.println(indent + c.getId() + "  " + c.getText() + ":");
                tree(c, indent + "  ");
            }
        }
    }

    private void show() {
        MainEntityType t = view.getModel().getDataEntityType();
        DynamicObject data = view.getModel().getDataEntity();
        out.println("  form " + t.getName() + " " + caption(t.getDisplayName() == null ? null : t.getDisplayName().getLocaleValue())
                + ", data " + data.getPkValue());
        FormModel model = (FormModel) view.getModel();
        for (IDataEntityProperty p : t.getProperties()) {
            if (p == t.getPrimaryKey()) {
                continue;
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(p.getName());
                out.println("    " + p.getName() + " (" + rows.size() + " rows, current " + model.getEntryCurrentRowIndex(p.getName()) + ")");
                for (int i = 0; i < rows.size(); i++) {
                    out.println("      [" + i + "] " + values(rows.get(i), false));
                }
            } else {
                out.println("    " + p.getName() + " " + caption(p.getDisplayName() == null ? null : p.getDisplayName().getLocaleValue())
                        + ": " + shown(p, data.get(p.getName())));
            }
        }
        view.getControls().values().forEach(c -> {
            if (c instanceof ComboEdit && !((ComboEdit) c).getComboItems().isEmpty()) {
                List<String> items = new ArrayList<>();
                for (ComboItem i : ((ComboEdit) c).getComboItems()) {
                    items.add(i.getValue() + (i.getCaption() == null ? "" : " " + i.getCaption().getLocaleValue()));
                }
                out.println("    combo " + c.getKey() + " offers: " + String.join(", ", items));
            } else if (c instanceof FilterGrid) {
                FilterGrid g = (FilterGrid) c;
                out.println("    filter grid " + c.getKey() + " on " + g.getEntityNumber() + ": "
                        + SerializationUtils.toJsonString(g.getFilterGridState().getFilterCondition()));
            }
        });
        FormShowParameter dialog = view.getDialog();
        if (dialog != null) {
            out.println("    open dialog: " + dialog.getFormId()
                    + (dialog.getCloseCallBack() == null ? "" : ", action " + dialog.getCloseCallBack().getActionId()));
        }
        for (FormView.Message m : view.getMessages()) {
            out.println("    [" + m + "]");
        }
    }

    private void print(String entity) {
        List<DynamicObject> all = DataStore.load(entity);
        out.println("  " + entity + ": " + all.size() + " stored");
        for (DynamicObject d : all) {
            out.println("    [" + d.getPkValue() + "] " + values(d, true));
            for (IDataEntityProperty p : d.getDynamicObjectType().getProperties()) {
                if (p instanceof EntryProp) {
                    DynamicObjectCollection rows = d.getDynamicObjectCollection(p.getName());
                    if (!rows.isEmpty()) {
                        out.println("      " + p.getName() + ":");
                        for (int i = 0; i < rows.size(); i++) {
                            out.println("        [" + i + "] " + values(rows.get(i), false));
                        }
                    }
                }
            }
        }
    }

    /** The non-empty values of a header or entry row, "key=value" (entries apart). */
    private static String values(DynamicObject d, boolean skipPk) {
        DynamicObjectType t = d.getDynamicObjectType();
        List<String> parts = new ArrayList<>();
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof EntryProp || (skipPk && p == t.getPrimaryKey())) {
                continue;
            }
            String v = FormView.text(d.get(p.getName()));
            if (!v.isEmpty()) {
                parts.add(p.getName() + "=" + v);
            }
        }
        return String.join("  ", parts);
    }

    /** A value with its combo item's caption, if any. */
    private static String shown(IDataEntityProperty p, Object v) {
        String text = FormView.text(v);
        if (p instanceof ComboProp && !(p instanceof MulComboProp)) {
            for (ValueMapItem item : ((ComboProp) p).getComboItems()) {
                if (item.getValue().equals(text) && item.getName() != null) {
                    return text + " (" + item.getName().getLocaleValue() + ")";
                }
            }
        }
        return text;
    }

    private static String caption(String s) {
        return s == null ? "" : s;
    }

    private static String shorten(String s) {
        return s.length() > 100 ? s.substring(0, 97) + "..." : s;
    }
}
