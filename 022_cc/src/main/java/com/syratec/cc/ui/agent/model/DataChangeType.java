package com.syratec.cc.ui.agent.model;

/** How the data of a list changed. */
public enum DataChangeType {
    /**
     * The kind of change a DataChangeEvent carries for its changed objects.
     */
    ADD,
    UPDATE,
    REMOVE
}
