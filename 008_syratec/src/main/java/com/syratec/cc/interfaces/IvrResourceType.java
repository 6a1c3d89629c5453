package com.syratec.cc.interfaces;

/**
 * Kinds of IVR resources: speech recognition grammars and alphanumeric input definitions. Each is
 * kept as a custom resource of the matching type.
 */
public enum IvrResourceType {
    GRAMMAR_FILE(CustomResourceValue.Type.GRAMMAR),
    ALPHANUM_FILE(CustomResourceValue.Type.ALPHANUM);

    private final CustomResourceValue.Type customResourceType;

    IvrResourceType(CustomResourceValue.Type customResourceType) {
        this.customResourceType = customResourceType;
    }

    public CustomResourceValue.Type toCustomResourceType() {
        return customResourceType;
    }

    /**
     * @throws IllegalArgumentException for a custom resource type that is no IVR resource
     */
    public static IvrResourceType fromCustomResource(CustomResourceValue.Type type) {
        for (IvrResourceType value : values()) {
            if (value.customResourceType == type) {
                return value;
            }
        }
        throw new IllegalArgumentException("Not an IVR resource type: " + type);
    }
}
