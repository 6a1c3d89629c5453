package com.syratec.inf;

import java.io.Serializable;

/** Message from one machine to notify of a DB update on Main DB*/
public class DBUpdateMessage implements Serializable {
    /**
     * Changing this breaks deserialization between machines running different builds.
     */
    private static final long serialVersionUID = 3L;

    @Override
    public String toString() {
        return getClass().getSimpleName()+ "[]";
    }
}
