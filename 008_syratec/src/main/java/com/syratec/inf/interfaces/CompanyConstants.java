/*
 * Holds fixed company-level values as static constants, chief among them a read-only map from
 * default company property names to their values. The map is built once while the class
 * initializes. createDefaultCompanyProperties feeds each pair through addUniqueKey, which refuses
 * a repeated key, and then wraps the result so callers can read it but not change it. The private
 * constructor keeps the class from being instantiated, so every member is reached statically.
 */
package com.syratec.inf.interfaces;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CompanyConstants {
	
    public static final long DEFAULT_COMPANY_ID = 0L;
    public static final String DEFAULT_COMPANY_NAME = "Acme";
    
    public static final long RESERVED_IDS = 10000L;
    
    /**
     * Same string that CompanyPropertyBeanMetaObject passes as its first constructor argument, so
     * the two must change together.
     */
    public static final String COMPANY_PROPERTY_VERSION_OBJECT_NAME = "CompanyProperty";
    /**
     * This key and the two below it also appear as literal keys in the default map, so renaming a
     * constant here does not rename the map entry.
     */
    public static final String COMPANY_PROPERTY_EMAIL_PHONE = "web.email.phone";
    public static final String COMPANY_PROPERTY_LOGIN_URL = "web.login_URL";
    public static final String COMPANY_PROPERTY_WEB_COMPANY_URL = "web.header.company_URL";
    /**
     * Unlike the three keys above, this key and the next one have no entry in
     * DEFAULT_COMPANY_PROPERTIES, so a get on that map for either returns null.
     */
    public static final String COMPANY_PROPERTY_FREEDOM_WEB_CLIENT_URL = "freedom.web.client_URL";
    public static final String COMPANY_PROPERTY_UNIVERSITY_LOGIN_URL = "university.login_URL";
    
    /**
     * Built during static initialization. If the builder throws on a duplicate key, class
     * initialization fails with ExceptionInInitializerError and the class cannot be used. The
     * resulting map holds 60 entries and rejects put or remove with UnsupportedOperationException.
     */
    public static final Map<String, String> DEFAULT_COMPANY_PROPERTIES = createDefaultCompanyProperties();

    //PRIVATE CONSTRUCTOR
    private CompanyConstants() {
    }

    /**
     * Collects the defaults in a local HashMap, so iteration order is unspecified, and returns an
     * unmodifiable view of it. No other reference to the backing map leaves this method, so the
     * view cannot change afterwards.
     */
    private static Map<String, String> createDefaultCompanyProperties() {
        Map<String, String> properties = new HashMap<String, String>();

        // Every entry goes through addUniqueKey rather than put, so a key added twice fails at
        // class load instead of silently replacing the earlier value.
        addUniqueKey(properties, "web.app_icon", "/favicon.ico");

        addUniqueKey(properties, "web.title.company", "Acme Inc.");
        addUniqueKey(properties, "web.header.company_URL", "http://www.acme.example");
        addUniqueKey(properties, "web.login_URL", "https://login.acme.example");
        addUniqueKey(properties, "web.header.logo_image", "/images/five9_logo_84_44.png");
        addUniqueKey(properties, "web.header.slogan", "Cloud Contact Center Software");
        addUniqueKey(properties, "web.header.phone", "1-800-555-0100");
        addUniqueKey(properties, "web.dialog.icon", "/img/favicon.png");
        addUniqueKey(properties, "web.email.phone", "800-555-0101 [International: +1-555-555-0102]");
        
        // The three company keys here are followed by twelve groups that each carry the same four
        // suffixes: title, description, shortDescription and icon.
        addUniqueKey(properties, "jnlp.company.vendor", "Acme");
        addUniqueKey(properties, "jnlp.company.homepage", "http://www.acme.example/");
        addUniqueKey(properties, "jnlp.company.fileNaming", "Acme");
        
        addUniqueKey(properties, "jnlp.agent.title", "Acme Agent");
        addUniqueKey(properties, "jnlp.agent.description", "Acme Agent");
        addUniqueKey(properties, "jnlp.agent.shortDescription", "Acme Agent");
        addUniqueKey(properties, "jnlp.agent.icon", "five9/agent.gif");
        
        addUniqueKey(properties, "jnlp.agentBridge.title", "Acme Agent Bridge");
        addUniqueKey(properties, "jnlp.agentBridge.description", "Acme Agent Bridge");
        addUniqueKey(properties, "jnlp.agentBridge.shortDescription", "Acme Agent Bridge");
        addUniqueKey(properties, "jnlp.agentBridge.icon", "five9/sforceBridge.gif");
        
        addUniqueKey(properties, "jnlp.attention.title", "Acme Attention Window");
        addUniqueKey(properties, "jnlp.attention.description", "Acme Attention Window");
        addUniqueKey(properties, "jnlp.attention.shortDescription", "Acme Attention Window");
        addUniqueKey(properties, "jnlp.attention.icon", "");
        
        addUniqueKey(properties, "jnlp.domainAdmin.title", "Acme Administrator");
        addUniqueKey(properties, "jnlp.domainAdmin.description", "Acme Administrator");
        addUniqueKey(properties, "jnlp.domainAdmin.shortDescription", "Acme Administrator");
        addUniqueKey(properties, "jnlp.domainAdmin.icon", "five9/administrator.gif");
        
        addUniqueKey(properties, "jnlp.domainSupervisor.title", "Acme Supervisor");
        addUniqueKey(properties, "jnlp.domainSupervisor.description", "Acme Supervisor");
        addUniqueKey(properties, "jnlp.domainSupervisor.shortDescription", "Acme Supervisor");
        addUniqueKey(properties, "jnlp.domainSupervisor.icon", "five9/supervisor.gif");
        
        addUniqueKey(properties, "jnlp.genericAgent.title", "Acme Generic Agent Starter");
        addUniqueKey(properties, "jnlp.genericAgent.description", "Acme Generic Agent");
        addUniqueKey(properties, "jnlp.genericAgent.shortDescription", "Acme Generic Agent");
        addUniqueKey(properties, "jnlp.genericAgent.icon", "");
        
        addUniqueKey(properties, "jnlp.genericAgentApplet.title", "Acme Generic Agent Applet");
        addUniqueKey(properties, "jnlp.genericAgentApplet.description", "Acme Generic Agent Applet");
        addUniqueKey(properties, "jnlp.genericAgentApplet.shortDescription", "Acme Generic Agent Applet");
        addUniqueKey(properties, "jnlp.genericAgentApplet.icon", "five9/sforceBridge.gif");
        
        addUniqueKey(properties, "jnlp.salesforceAgentBridge.title", "Acme Salesforce Agent Bridge");
        addUniqueKey(properties, "jnlp.salesforceAgentBridge.description", "Acme Salesforce Agent Bridge");
        addUniqueKey(properties, "jnlp.salesforceAgentBridge.shortDescription", "Acme Salesforce Agent Bridge");
        addUniqueKey(properties, "jnlp.salesforceAgentBridge.icon", "five9/sforceBridge.gif");
        
        addUniqueKey(properties, "jnlp.softphone.title", "Acme Softphone");
        addUniqueKey(properties, "jnlp.softphone.description", "Acme Softphone");
        addUniqueKey(properties, "jnlp.softphone.shortDescription", "Acme Softphone");
        addUniqueKey(properties, "jnlp.softphone.icon", "");
        
        addUniqueKey(properties, "jnlp.toolbars.title", "Acme Toolbars");
        addUniqueKey(properties, "jnlp.toolbars.description", "Acme Toolbars");
        addUniqueKey(properties, "jnlp.toolbars.shortDescription", "Acme Toolbars");
        addUniqueKey(properties, "jnlp.toolbars.icon", "");
        
        addUniqueKey(properties, "jnlp.webAgent.title", "Acme Web Agent Installer");
        addUniqueKey(properties, "jnlp.webAgent.description", "Acme Generic Agent");
        addUniqueKey(properties, "jnlp.webAgent.shortDescription", "Acme Generic Agent");
        addUniqueKey(properties, "jnlp.webAgent.icon", "");
        
        addUniqueKey(properties, "jnlp.webserviceAgentBridge.title", "Acme Webservice Agent Bridge");
        addUniqueKey(properties, "jnlp.webserviceAgentBridge.description", "Acme Webservice Agent Bridge");
        addUniqueKey(properties, "jnlp.webserviceAgentBridge.shortDescription", "Acme Webservice Agent Bridge");
        addUniqueKey(properties, "jnlp.webserviceAgentBridge.icon", "five9/sforceBridge.gif");
        
        // Wrapping is the last step, after every addUniqueKey call has succeeded, so the map is
        // never handed out half-filled.
        return Collections.unmodifiableMap(properties); 
    }
    
    /**
     * Puts the pair only when the key is absent. For example, a second call with "web.app_icon"
     * would throw IllegalArgumentException with a message carrying the key, the incoming value and
     * the value already stored, and the map would keep its first entry.
     */
    private static <K, V> void addUniqueKey(Map<K, V> map, K key, V value) {
        if (map.containsKey(key)) {
            throw new IllegalArgumentException(String.format("duplicated key; key = %1$s; value = %2$s; new value = %3$s",
                    key, value, map.get(key)));
        }
        map.put(key, value);
    }
}
