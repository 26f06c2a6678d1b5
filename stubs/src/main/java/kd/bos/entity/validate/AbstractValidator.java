// Stand-in for the kd.bos platform: base of operation validators; errors go through addErrorMessage.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractValidator {
    private String entityKey;
    private String operateKey;
    private DynamicObject[] dataEntities = new DynamicObject[0];
    private final List<String> errorMessages = new ArrayList<>();

    public abstract void validate();

    /** Called by the operation before validate(). */
    public void initialize(String entityKey, String operateKey, DynamicObject[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.errorMessages.clear();
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
