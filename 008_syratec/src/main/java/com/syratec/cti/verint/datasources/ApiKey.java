package com.syratec.cti.verint.datasources;

import java.io.Serializable;

/**
 * The API key a request to the Enterprise Manager is signed with: its id and its secret value.
 */
public class ApiKey implements Serializable {

    /**
     * Only the id is printed by toString, so the secret value stays out of any log line that
     * prints the key.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String value;

    public ApiKey(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the id only and leaves the secret value out. This is the form the EM connection
        // log line shows.
        return "ApiKey[" + id + "]";
    }
}
