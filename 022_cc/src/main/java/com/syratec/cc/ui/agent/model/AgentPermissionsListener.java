package com.syratec.cc.ui.agent.model;

/** Told that the agent's permissions or settings changed. */
public interface AgentPermissionsListener {

    /**
     * The changed permissions are passed in, so listeners need not keep a reference to them.
     */
    void permissionsChanged(AgentPermissions permissions);
}
