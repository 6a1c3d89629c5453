/*
 * Abstract base for states that each carry a fixed type value.
 */
package com.syratec.cc.app;

public abstract class AppState<T> {
    private T type;

    public AppState(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
