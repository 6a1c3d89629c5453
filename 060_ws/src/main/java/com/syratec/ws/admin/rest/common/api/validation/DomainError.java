package com.syratec.ws.admin.rest.common.api.validation;

/**
 * A request the server's settings do not allow, with its code and message.
 */
public interface DomainError {

    String getCode();

    String getMessage();
}
