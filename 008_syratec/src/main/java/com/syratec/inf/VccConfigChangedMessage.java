package com.syratec.inf;

import java.io.Serializable;

/**
 * Tells the other hosts that a server setting (a VCC configuration property) changed: its old and
 * new name and value. Either is null when the property was added or removed.
 */
public class VccConfigChangedMessage extends ConfigUpdateMessage {

    private static final long serialVersionUID = 1L;

    /**
     * A setting's name and value.
     */
    public static class VccConfigProperty implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final String value;

        public VccConfigProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // A null name or value prints as "null".
            return name + "=" + value;
        }
    }

    /**
     * A null old value means the property was added, and a null new value means it was removed.
     * With both set, the name itself may have changed.
     */
    private final VccConfigProperty oldValue;
    private final VccConfigProperty newValue;

    /**
     * Both parts may be null; nothing checks them.
     */
    public VccConfigChangedMessage(Object source, VccConfigProperty oldValue, VccConfigProperty newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public VccConfigProperty getOldValue() {
        return oldValue;
    }

    public VccConfigProperty getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return "VccConfigChangedMessage[old=" + oldValue + ", new=" + newValue + "]";
    }
}
