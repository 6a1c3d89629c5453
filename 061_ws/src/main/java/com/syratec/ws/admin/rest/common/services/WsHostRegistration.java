package com.syratec.ws.admin.rest.common.services;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

/**
 * This host's record of the service in the {@code ws_host} table: the application version it was
 * registered under, the service URL and the row id.
 */
@Value
@Builder
public class WsHostRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String appVersion;
    private final String serviceUrl;
    private final Long wsHostId;
}
