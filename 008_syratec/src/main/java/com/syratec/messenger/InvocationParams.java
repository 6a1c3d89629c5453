/*
 * Carries one reflective method call as a serializable message body: the name and parameter types
 * select the method, and the arguments are passed to it. The constructor sets every field and
 * nothing changes them afterwards.
 */
package com.syratec.messenger;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A method call carried in a message: the method's name, its parameter types and the arguments.
 */
public final class InvocationParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String methodName;
    private final Class<?>[] parameterTypes;
    private final Object[] arguments;

    public InvocationParams(String methodName, Class<?>[] parameterTypes, Object[] arguments) {
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.arguments = arguments;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getMethodParameterTypes() {
        return parameterTypes;
    }

    public Object[] getArgs() {
        return arguments;
    }

    @Override
    public String toString() {
        // Shows the method and its parameter types but not the arguments, e.g. "foo[class
        // java.lang.String]".
        return methodName + Arrays.toString(parameterTypes);
    }
}
