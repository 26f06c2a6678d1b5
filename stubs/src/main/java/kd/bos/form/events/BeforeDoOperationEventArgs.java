// Stand-in for the kd.bos platform: an operation of the form is about to run; the source is the operation.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs extends EventObject {

    public BeforeDoOperationEventArgs(AbstractOperate source) {
        super(source);
    }
}
