// Stand-in for the kd.bos platform: options of a field tree.
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    private boolean includePKField;

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    /** The stand-in's entities have physical fields only. */
    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
    }
}
