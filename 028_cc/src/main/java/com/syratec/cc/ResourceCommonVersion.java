package com.syratec.cc;

/**
 * Version definitions for Resource Common and Tools
 * <p>
 * Strings located here must be non-constant so they are not automatically inlined into other compiled classes.
 */
@SuppressWarnings({"UnnecessaryInterfaceModifier", "CanBeFinal", "FieldCanBeLocal", "RedundantFieldInitialization"})
public class ResourceCommonVersion {
    // Non-final on purpose, so callers in other compiled classes read this value at run time
    // instead of a copied literal.
    private static String BUILD_RESOURCE_COMMON = "1.4040.0";

    public static String getVersion() {
        return BUILD_RESOURCE_COMMON;
    }
}
