package com.syratec.cc.jms;

/**
 * Message types of the "user" topic and the selectors that address its messages. A message to one
 * user carries the string property "to" made by {@link #createSelectorId}; the role "*" addresses
 * the user in any role.
 */
public final class UserTopic {

    public static final String NAME = "user";

    public static final String MSG_TYPE = "type";

    public static final String TO = "to";

    public static final int MSG_STATION_DISCONNECTED = 10;

    private UserTopic() {
    }

    /**
     * @return the address of a user in a role ("*" for any role)
     */
    public static String createSelectorId(String userName, String role) {
        // Example: ("u", "Agent") gives "u@Agent", and ("u", "*") gives "u@*".
        return userName + "@" + role;
    }

    /**
     * @return a selector of the messages addressed to the user in the role
     */
    public static String createNamedRoleSelector(String userName, String role) {
        // Matches the exact address only, e.g. ("u", "Agent") gives: to = 'u@Agent'.
        return TO + " = " + quote(createSelectorId(userName, role));
    }

    /**
     * @return a selector of the messages of the given types
     */
    public static String createMsgTypeSelector(int... types) {
        // Example: (1, 10) gives "type IN (1, 10)".
        StringBuilder buf = new StringBuilder(MSG_TYPE).append(" IN (");
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(types[i]);
        }
        return buf.append(')').toString();
    }

    static String quote(String value) {
        // Doubles single quotes as a selector string literal needs: o'b becomes 'o''b'. value must
        // not be null.
        return "'" + value.replace("'", "''") + "'";
    }
}
