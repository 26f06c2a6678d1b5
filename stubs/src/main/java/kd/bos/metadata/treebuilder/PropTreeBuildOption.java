// Stand-in for the kd.bos platform: options of a field tree.
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    private boolean includePKField;
    private boolean onlyPhysicsField = true;

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isOnlyPhysicsField() {
        return onlyPhysicsField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }
}
