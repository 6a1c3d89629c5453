package com.syratec.cc.app;

/**
 * A message processed by the state machine of an application object (leg, media, player); the
 * type names it, also in the log.
 *
 * @param <T> the enum of the message types
 */
public abstract class AppMsg<T extends Enum<T>> {

    private final T type;

    protected AppMsg(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }

    @Override
    public String toString() {
        // String.valueOf gives "null" for a missing type, so such a message can still be logged.
        return String.valueOf(type);
    }
}
