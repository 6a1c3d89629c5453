package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * What to do, when an object (a campaign) is removed, with the objects of each type that belong
 * to it: check that there are none (the removal fails otherwise), remove them, or move them to
 * another owner. A type with no operation given, or no operations at all, is checked.
 */
public class ReconfigOperations implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Types of dependent objects. */
    public enum ObjectType {
        CALLBACK
    }

    /** What is done with the dependent objects. */
    public enum Action {
        CHECK,
        REMOVE,
        MOVE
    }

    /** The operation on the objects of one type. */
    public static final class Operation implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * check and remove carry no owner, so one shared instance each serves all callers;
         * Operation has only final fields.
         */
        private static final Operation CHECK = new Operation(Action.CHECK, null);
        private static final Operation REMOVE = new Operation(Action.REMOVE, null);

        private final Action action;
        private final Long newOwnerId;

        private Operation(Action action, Long newOwnerId) {
            this.action = action;
            this.newOwnerId = newOwnerId;
        }

        public static Operation check() {
            return CHECK;
        }

        public static Operation remove() {
            return REMOVE;
        }

        /**
         * Takes a primitive id, so a MOVE never has a null owner.
         */
        public static Operation move(long newOwnerId) {
            return new Operation(Action.MOVE, newOwnerId);
        }

        public Action getAction() {
            return action;
        }

        /**
         * The owner the objects move to; null unless the action is MOVE.
         */
        public Long getNewOwnerId() {
            return newOwnerId;
        }

        @Override
        public String toString() {
            return action + (newOwnerId != null ? " to " + newOwnerId : "");
        }
    }

    /**
     * EnumMap keeps types in declaration order, which toString shows, and rejects a null type with
     * NullPointerException.
     */
    private final Map<ObjectType, Operation> operations = new EnumMap<>(ObjectType.class);

    public ReconfigOperations put(ObjectType type, Operation operation) {
        // A later operation for the same type replaces the earlier one.
        operations.put(type, operation);
        return this;
    }

    /**
     * The operation for the type; check when none is given.
     */
    public static Operation getOperation(ReconfigOperations operations, ObjectType type) {
        // A null operations object counts as no operations given.
        Operation operation = operations != null ? operations.operations.get(type) : null;
        // Default is check, so the removal fails when dependent objects exist.
        return operation != null ? operation : Operation.check();
    }

    public static boolean isCheckOperation(ReconfigOperations operations, ObjectType type) {
        return getOperation(operations, type).getAction() == Action.CHECK;
    }

    public static boolean isRemoveOperation(ReconfigOperations operations, ObjectType type) {
        return getOperation(operations, type).getAction() == Action.REMOVE;
    }

    public static boolean isMoveOperation(ReconfigOperations operations, ObjectType type) {
        return getOperation(operations, type).getAction() == Action.MOVE;
    }

    @Override
    public String toString() {
        return "ReconfigOperations" + operations;
    }
}
