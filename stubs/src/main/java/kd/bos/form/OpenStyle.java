// Stand-in for the kd.bos platform: the open style of a form to show.
package kd.bos.form;

public class OpenStyle {

    /** The stand-in shows every form the same way. */
    public void setShowType(ShowType showType) {
    }
}
