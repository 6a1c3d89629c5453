package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The unified communication system a domain uses (none or Microsoft), its domain there and
 * whether internal messaging goes through it.
 */
public class UnifiedCommunicationSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Type type;
    /**
     * May be null; nothing here ties it to the type.
     */
    private final String domainName;
    private final boolean useForInternalMessaging;

    /**
     * Nothing checks that the fields agree, so NONE with a domain name is accepted.
     */
    public UnifiedCommunicationSettings(Type type, String domainName, boolean useForInternalMessaging) {
        this.type = type;
        this.domainName = domainName;
        this.useForInternalMessaging = useForInternalMessaging;
    }

    /**
     * Systems a domain can use; the value is what the domain settings store (0, the column
     * default, is none).
     */
    public enum Type {
        /**
         * These numbers are stored. Changing one breaks reading settings that were already saved.
         */
        NONE(0),
        MICROSOFT(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @throws IllegalArgumentException for a value that stands for no system
         */
        public static Type valueOf(int value) {
            // Overloads the enum's valueOf(String). This one matches the stored number, not the
            // constant name, and throws on no match.
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown unified communication type: " + value);
        }
    }

    public Type getType() {
        return type;
    }

    public String getDomainName() {
        return domainName;
    }

    public boolean isUseForInternalMessaging() {
        return useForInternalMessaging;
    }

    @Override
    public String toString() {
        return "UnifiedCommunicationSettings[type=" + type + ", domainName=" + domainName + ", useForInternalMessaging=" + useForInternalMessaging + "]";
    }
}
