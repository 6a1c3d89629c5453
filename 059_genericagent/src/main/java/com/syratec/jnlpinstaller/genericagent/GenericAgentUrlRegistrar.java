/*
 * Records a toolbar URL and a fixed version string as user preferences, under a node named by a
 * subkey system property, so an installer can register, check and remove one toolbar entry. The
 * constructor reads the URL and subkey properties once and binds the instance to that node.
 * register, isRegistered and unregister all act on that one node.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.util.Logger;

import java.security.InvalidParameterException;
import java.util.prefs.Preferences;

public class GenericAgentUrlRegistrar implements Registrar {
	private static final Logger LOG =
		new Logger(GenericAgentUrlRegistrar.class);
    
    private final static String urlPropertyName =
        "five9.toolbars.toolbar.url";
    private static final String subkeyPropertyName =
    	"five9.toolbars.toolbar.subkey";
	
	private final String toolBarURL;

	private final Preferences prefs;

	public static final Preferences PREFS = Preferences.userRoot().node(
			"/com/syratec/integrations/client");

	public static final String URL_KEY = "URL";

	public static final String VERSION_KEY = "Version";
	
	/**
	 * A missing subkey property passes null to node(), which throws; that failure and any other
	 * one here surface as InvalidParameterException, so no instance exists without a bound node.
	 */
	public GenericAgentUrlRegistrar() throws InvalidParameterException {
	    try {
	        toolBarURL = System.getProperty(urlPropertyName);
	        String toolBarSubkey = System.getProperty(subkeyPropertyName);

	        prefs = PREFS.node(toolBarSubkey);
	    } catch (Exception ex) {
	        throw new InvalidParameterException(urlPropertyName
	                + " property is not defined.");
	    }
	}

	public boolean isRegistered() throws Exception {
	    LOG.entering("isRegistered()");
	    
	    // Both keys must be present; a node holding only one of them counts as not registered.
	    boolean result =
	    	prefs.get(VERSION_KEY, null) != null && prefs.get(URL_KEY, null) != null;
	    
	    LOG.exiting("isRegistered", result);
	    
		return result;
	}

	public void register() throws Exception {
	    LOG.entering("register()");
	    
	    prefs.put(URL_KEY, toolBarURL);
	    prefs.put(VERSION_KEY, "13.0.72");
	    
	    LOG.exiting("register()");
	}

	public void unregister() throws Exception {
	    LOG.entering("unregister()");
		// Removes the whole subkey node, not just the two keys. Afterwards this instance's prefs
		// is a removed node, so further get or put calls on it throw IllegalStateException.
		prefs.removeNode();
		LOG.exiting("unregister()");
	}
	
	public String getName() {
		return "Generic Agent Link Installer";
	}	
}
