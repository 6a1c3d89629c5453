package com.syratec.ws.admin.rest.common.api.model;

/**
 * A REST object with an id, a name and a description of its own.
 */
public interface RObjectInfo extends RData, HasId {

    /**
     * Property names for the name and the description.
     */
    String NAME = "name";
    String DESCRIPTION = "description";

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);
}
