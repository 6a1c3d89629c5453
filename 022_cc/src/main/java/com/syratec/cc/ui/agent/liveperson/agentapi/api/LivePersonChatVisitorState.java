/*
 * Chat visitor states, each paired with the string used on the REST side, with fromString mapping
 * such a string back to a constant.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public enum LivePersonChatVisitorState {
    WAITING_FOR_CHAT("WAITING_FOR_CHAT"),
    IN_CHAT("IN_CHAT"),
    AFTER_CHAT("AFTER_CHAT");

    private final String restValue;

    LivePersonChatVisitorState(String restValue) {
        this.restValue = restValue;
    }

    public String getRestValue() {
        return restValue;
    }

    /**
     * Compares case-insensitively against each restValue in declaration order; a null or unmatched
     * text returns null rather than throwing, so callers must check the result.
     */
    public static LivePersonChatVisitorState fromString(String text) {
        if (text != null) {
            for (LivePersonChatVisitorState i : LivePersonChatVisitorState.values()) {
                if (text.equalsIgnoreCase(i.restValue)) {
                    return i;
                }
            }
        }
        return null;
    }
}
