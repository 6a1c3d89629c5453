/*
 * Registers one toolbar by writing its URL and the current version into a per-user preferences
 * node whose name comes from a system property. It counts the toolbar as registered when both
 * values exist, and unregisters it by removing the whole node. The constructor resolves the URL
 * and the node once, so register, isRegistered and unregister all act on that same node.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
import com.syratec.util.Logger;

import java.security.InvalidParameterException;
import java.util.prefs.Preferences;

public class GenericAgentUrlRegistrar implements Registrar
{
    private static final Logger LOG = new Logger(GenericAgentUrlRegistrar.class);
    private static final String urlPropertyName =
            "five9.toolbars.toolbar.url";
    private static final String subkeyPropertyName =
            "five9.toolbars.toolbar.subkey";
    private final String toolBarURL;
    private final Preferences prefs;
    /**
     * Root node shared with WebAgentJNLPInstaller, which writes to the same child paths when it
     * migrates components found in the registry.
     */
    public static final Preferences PREFS = Preferences.userRoot().node("/com/syratec/integrations/client");

    //registry keys
    public static final String URL_KEY = "URL";
    public static final String VERSION_KEY = "Version";

    public GenericAgentUrlRegistrar() throws InvalidParameterException
    {
        // Any exception while resolving the node is reported as an InvalidParameterException that
        // names the URL property.
        try
        {
            toolBarURL = System.getProperty(urlPropertyName);
            final String toolBarSubkey = System.getProperty(subkeyPropertyName);
            prefs = PREFS.node(toolBarSubkey);
        }
        catch (final Exception e)
        {
            throw new InvalidParameterException(urlPropertyName + " property is not defined.");
        }
    }

    public boolean isRegistered() throws Exception
    {
        LOG.entering("isRegistered()");
        final boolean result = (prefs.get(VERSION_KEY, null) != null) && (prefs.get(URL_KEY, null) != null);
        LOG.exiting("isRegistered", result);
        return result;
    }

    @Override
    public void register() throws Exception
    {
        LOG.entering("register()");
        // Preferences.put rejects a null value, so the URL system property must be set for
        // registration to succeed.
        prefs.put(URL_KEY, toolBarURL);
        prefs.put(VERSION_KEY, Version.VERSION_ID);
        LOG.exiting("register()");
    }

    @Override
    public void unregister() throws Exception
    {
        LOG.entering("unregister()");
        // Removes the node together with all its values; after this, prefs refers to a removed
        // node.
        prefs.removeNode();
        LOG.exiting("unregister()");
    }
    
    @Override
    public String getName()
    {
        return "Generic Agent Link Installer";
    }
}
