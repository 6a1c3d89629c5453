package com.syratec.cc.conf.dr;

/**
 * A dialing rule of the domain was added, updated or removed.
 */
public class DialingRuleChangedEvent {

    public enum Operation {
        ADDED,
        UPDATED,
        REMOVED
    }

    /**
     * The event carries only the rule's id and the operation, never the rule itself, so all three
     * operations have the same shape.
     */
    private final long id;
    private final Operation operation;

    public DialingRuleChangedEvent(long id, Operation operation) {
        this.id = id;
        this.operation = operation;
    }

    /**
     * @return the id of the rule
     */
    public long getId() {
        return id;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return "DialingRuleChangedEvent{id=" + id + ", operation=" + operation + "}";
    }
}
