// Stand-in for the kd.bos platform: the type of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private String mainOrg = "";

    public BillEntityType(String name) {
        super(name);
    }

    /** The main-org field key, or "". */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg == null ? "" : mainOrg;
    }
}
