// Stand-in for the kd.bos platform: the field tree of an entity (header fields, entries with theirs, base data one level deep).
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormTreeBuilder {

    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode("", type.getName(), caption(type.getDisplayName() == null ? null
                : type.getDisplayName().getLocaleValue(), type.getName()));
        addFields(root, type, "", option, true);
        return root;
    }

    private static void addFields(TreeNode parent, DynamicObjectType type, String prefix, PropTreeBuildOption option,
            boolean deep) {
        for (IDataEntityProperty p : type.getProperties()) {
            String id = prefix + p.getName();
            if (p == type.getPrimaryKey()) {
                if (option.isIncludePKField()) {
                    parent.addChild(new TreeNode(parent.getId(), id, "内码"));
                }
            } else if (p instanceof EntryProp) {
                if (deep) {
                    TreeNode entry = new TreeNode(parent.getId(), id, text(p));
                    addFields(entry, ((EntryProp) p).getItemType(), prefix, option, true);
                    parent.addChild(entry);
                }
            } else {
                TreeNode node = new TreeNode(parent.getId(), id, text(p));
                if (deep && p instanceof BasedataProp) {
                    MainEntityType base = MetadataServiceHelper.getDataEntityType(((BasedataProp) p).getBaseEntityId());
                    if (base != null) {
                        addFields(node, base, id + ".", option, false);
                    }
                }
                parent.addChild(node);
            }
        }
    }

    private static String text(IDataEntityProperty p) {
        return caption(p.getDisplayName() == null ? null : p.getDisplayName().getLocaleValue(), p.getName());
    }

    private static String caption(String caption, String key) {
        return caption == null || caption.isEmpty() ? key : caption;
    }
}
