package com.syratec.jnlpinstaller.genericagent;

/**
 * One thing the installer sets up on the client machine (a registration of a toolbar or an agent
 * link) and takes down again on uninstall. Registrars are named by system properties and made with
 * their no-argument constructor.
 */
public interface Registrar
{
    /** Name shown in the installer's log. */
    String getName();

    /**
     * May throw any exception, so callers must handle a failed registration.
     */
    void register() throws Exception;

    void unregister() throws Exception;
}
