// Stand-in for the kd.bos platform: the type of base data.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private String billStatus = "";

    public BasedataEntityType(String name) {
        super(name);
    }

    /** The status field key, or "". */
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus == null ? "" : billStatus;
    }
}
