// Stand-in for the kd.bos platform: the status a form is opened in (callers name no value).
package kd.bos.bill;

public enum OperationStatus {
}
