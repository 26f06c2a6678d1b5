// Stand-in for the kd.bos platform: the row type of a conversion-link entry.
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    private static final long serialVersionUID = 1L;

    public LinkEntryType(String name) {
        super(name);
    }
}
