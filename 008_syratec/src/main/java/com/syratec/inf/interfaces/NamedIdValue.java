package com.syratec.inf.interfaces;

/**
 * A key and a name, nothing more.
 *
 * @param <T> type of the key
 */
public class NamedIdValue<T> extends NamedIdObject.Factory.NamedIdObjectImpl<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Equality is by exact class, so it never equals a NamedIdObjectImpl with the same key and
     * name.
     */
    public NamedIdValue(T id, String name) {
        super(id, name);
    }
}
