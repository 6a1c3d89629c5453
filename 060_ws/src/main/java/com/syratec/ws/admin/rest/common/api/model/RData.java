package com.syratec.ws.admin.rest.common.api.model;

import java.io.Serializable;

/**
 * A REST model object sent to or received from a client.
 */
public interface RData extends Serializable {
}
