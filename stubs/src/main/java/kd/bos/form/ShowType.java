// Stand-in for the kd.bos platform: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal
}
