package com.syratec.cc;

/**
 * Version definitions for Client Common
 * <p>
 * Strings located here must be non-constant so they are not automatically inlined into other compiled classes.
 */
@SuppressWarnings({"UnnecessaryInterfaceModifier", "CanBeFinal", "FieldCanBeLocal", "RedundantFieldInitialization"})
public class ClientCommonVersion {
    // Left non-final so it is not a compile-time constant and other classes read the current value
    // at run time.
    private static String BUILD_CLIENT_COMMON = "1.4040.0";

    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }
}
