package com.syratec.cti.verint.ris;

public class AgentManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgentManagementException(String message) {
        super(message);
    }

    public AgentManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
