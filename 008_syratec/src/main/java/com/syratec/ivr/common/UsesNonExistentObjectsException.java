/*
 * Checked exception for a module that references an object that cannot be found; it keeps the
 * module name, the object name and an optional object type, and builds the message from them.
 */
package com.syratec.ivr.common;

import com.syratec.cc.objects.ObjectType;

/**
 * A module uses an object that does not exist (any more).
 */
public class UsesNonExistentObjectsException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String moduleName;
    private final String objectName;
    private final ObjectType objectType;

    /**
     * Leaves the type null, so the message names no type.
     */
    public UsesNonExistentObjectsException(String moduleName, String objectName) {
        this(moduleName, objectName, null);
    }

    /**
     * With module "M", object "X" and no type the message is "Module M uses non-existent object
     * X"; with a null module it starts at "non-existent object", and a given type is printed
     * through its toString before the object name.
     */
    public UsesNonExistentObjectsException(String moduleName, String objectName, ObjectType objectType) {
        super((moduleName == null ? "" : "Module " + moduleName + " uses ") + "non-existent object "
                + (objectType == null ? "" : objectType + " ") + objectName);
        this.moduleName = moduleName;
        this.objectName = objectName;
        this.objectType = objectType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getObjectName() {
        return objectName;
    }

    public ObjectType getObjectType() {
        return objectType;
    }
}
