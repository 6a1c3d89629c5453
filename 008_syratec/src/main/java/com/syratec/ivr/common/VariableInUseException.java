package com.syratec.ivr.common;

/**
 * A variable cannot be changed or removed because a script or a campaign schedule passes it to
 * the script.
 */
public class VariableInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This is its own enum, not the domain ObjectType used elsewhere in this package.
     */
    public enum ObjectType {
        IVR_SCRIPT,
        SCHEDULE
    }

    private final ObjectType objectType;
    private final String objectName;

    public VariableInUseException(ObjectType objectType, String objectName, ArgumentMismatchException cause) {
        // The cause must not be null: its message is read here and ends this one.
        super("Variable is in use by " + objectType + " " + objectName + ": " + cause.getMessage(), cause);
        this.objectType = objectType;
        this.objectName = objectName;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }
}
