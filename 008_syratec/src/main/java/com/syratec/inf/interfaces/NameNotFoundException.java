/*
 * Reports that no object has the given name. The message names the kind of object when one is
 * given, and the name is kept for getName.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.objects.ObjectType;

/**
 * No object of the given name exists.
 */
public class NameNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String name;

    public NameNotFoundException(String name) {
        // With no type the message says "Object": name "abc" gives "Object 'abc' not found".
        super("Object '" + name + "' not found");
        this.name = name;
    }

    public NameNotFoundException(String name, ObjectType type) {
        // The message starts with the type's toString, so type T and name "abc" give "T 'abc' not
        // found".
        super(type + " '" + name + "' not found");
        this.name = name;
    }

    public NameNotFoundException(String name, ReasonCodeType type) {
        // Same as above, with " reason code" after the type.
        super(type + " reason code '" + name + "' not found");
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
