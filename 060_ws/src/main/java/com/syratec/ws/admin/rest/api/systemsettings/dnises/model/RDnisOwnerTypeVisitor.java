package com.syratec.ws.admin.rest.api.systemsettings.dnises.model;

/**
 * Does what fits the kind of owner of a DNIS.
 */
public interface RDnisOwnerTypeVisitor {

    /**
     * From accept, the argument is always the constant being visited.
     */
    void visitCampaign(RDnisOwnerType type);

    void visitUser(RDnisOwnerType type);
}
