/*
 * Static catalog of software packages. SOFTWARE_LIST and INTEGRATIONS_SOFTWARE_LIST hold
 * SoftwareData entries, each with a name, version, type, sub-type, template name and config name,
 * and OBSOLETE_SOFTWARE names items marked for deletion. All entries are built once, at class
 * initialization, through the two sd factory methods, and several versions come from getVersion
 * calls on version classes at that moment. A name can appear more than once: domainSupervisor and
 * agent each occur with sub-type 0 and with sub-type 1 and differ in config file, so a name alone
 * does not single out one entry.
 */
package com.syratec.inf.domain;

import com.syratec.inf.SoftwareType;

/**
 * Declared abstract, and holding only static members, so the class itself is never instantiated
 * directly.
 */
public abstract class DomainHostSoftwareData {

    //---------- FIELDS //-----------------------------------------------------------------------------------//
    //----------         Static fields         //---------------------------------------------------------//
    
    public static final SoftwareData[] SOFTWARE_LIST = {
	    
	// Applications /////////////////////////////////////////////

	    sd("ual", "13.0.0", SoftwareType.Application, 0, ""),
	    sd("clientCommon", com.syratec.cc.ClientCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
	    sd("agentCommon", com.syratec.cc.AgentCommonVersion.getVersion(), SoftwareType.Application, 0, ""),

	    sd("domainAdmin", com.syratec.cc.AdministratorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", 
		    "domainAdmin_13.0.cfg"),
	    sd("domainSupervisor", com.syratec.cc.SupervisorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt",
		    "domainSupervisor_13.0_PJSIP.cfg"),
	    sd("agent", com.syratec.cc.AgentVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "agent_13.0_PJSIP.cfg"),

	    // Java Extensions /////////////////////////////////////////
	    sd("softphoneInstaller", "8.0.10", SoftwareType.Extension, 0, "softphoneInstaller_7.4_2009-11-19.jt"),
	    sd("softphone", "8.0.10", SoftwareType.Extension, 0, ""),
	    sd("debugApp", "1.0", SoftwareType.Application, 0, "debugApp.jt", "debugApp.cfg"),
	    sd("debugExt", "1.0", SoftwareType.Extension, 0, "debugExt.jt"),

	    // JS Applets /////////////////////////////////////////////
	    sd("debug.html", "1.0", SoftwareType.Applet, 0, "debug.html.jt"),

	// Legacy Applications /////////////////////////////////////////////
	    sd("domainSupervisor", com.syratec.cc.SupervisorVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "domainSupervisor_13.0.cfg"),
	    sd("agent", com.syratec.cc.AgentVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "agent_13.0.cfg"),
	    
	    sd("pjsip_softphone_win", "13.0.0", SoftwareType.Extension, 0, ""),
	    sd("pjsip_softphone_macos", "13.0.0", SoftwareType.Extension, 0, ""),
	    sd("pjsip_softphone_linux", "13.0.0", SoftwareType.Extension, 0, ""),
	    sd("pjsip_softphone_lib", "13.0.0", SoftwareType.Extension, 0, ""),
	    
	    // virtual software packages
	    sd("five9-scc", "13.0.0", SoftwareType.Application, 0, ""),
	    sd("resourceCommon", com.syratec.cc.ResourceCommonVersion.getVersion(), SoftwareType.Application, 0, "")
    }; 
    
    /**
     * list of software which is related to integration
     */
    public static final SoftwareData[] INTEGRATIONS_SOFTWARE_LIST = {
	sd("toolbar2.html", "13.0.2", SoftwareType.Applet, 0, "toolbar2.html.jt"),
	
	sd("genericAgent2", "13.0.2", SoftwareType.Extension, 0, "genericAgent2.jt"),
	sd("salesforceAgentApp", "13.0.2", SoftwareType.Extension, 0, "salesforceAgentApp.jt"),
	sd("rightNowApp", "13.0.2", SoftwareType.Extension, 0, "rightNowApp.jt"),
	sd("nsApp", "13.0.2", SoftwareType.Extension, 0, "nsApp.jt"),
	sd("leads360App", "13.0.2", SoftwareType.Extension, 0, "leads360App.jt")
    };
    
    /**
     * List of the obsolete software items that must be deleted from repo
     */
    public static final String[] OBSOLETE_SOFTWARE = {
    	"agenttoolbar", "agent2", "softphone2", "details", "RntToolbar", "RntDialpad", "RntDetails", "RntAgent",
    	"leads360Inst", "nsInst", "rightNowInst", "salesforceAgentInst", "salesforceAdminInst",
    	"webagent", "genericAgentApplet2", 
    	"webserviceAgentBridge2", "agentBridge", "sforceAgentBridge",
    	"toolbar", "sforceToolbar", "webserviceAgentBridge", "rightNow", 
    	"details.html", "toolbar.html", "RntToolbar.html", "RntDialpad.html", "RntDetails.html", "RntAgent.html",
    	"axis2"
    };
    
    /**
     * Shorthand for entries without a config file; passes an empty config name to the six-argument
     * form.
     */
    private static SoftwareData sd(String name, String version, SoftwareType type, int subType, String templateName) {
	return sd(name, version, type, subType, templateName, "");
    }

    /**
     * The only path that builds SoftwareData, since its constructor is private; note that sub-type
     * comes before template name in the arguments.
     */
    private static SoftwareData sd(String name, String version, SoftwareType type, int subType,
	    String templateName, String configName) {
	return new SoftwareData(name, version, type, subType, templateName, configName);
    }
    
    //---------- CLASSES  //---------------------------------------------------------------------------------//
    
    public static class SoftwareData {
	/**
	 * Public final fields, each set once by the constructor; subType is declared last but comes
	 * fourth in the constructor's parameters.
	 */
	public final String name;
	public final String version;
	public final SoftwareType type;
	public final String templateName;
	public final String configName;
	public final int subType;
	/**
	 * Private, so only the outer class's sd methods create entries; Java lets an enclosing class
	 * call a nested class's private constructor.
	 */
	private SoftwareData(String name, String version, SoftwareType type, 
		int subType, String templateName, String configName) {
	    this.name = name;
	    this.version = version;
	    this.type = type;
	    this.templateName = templateName;
	    this.configName = configName;
	    this.subType = subType;
	}
    } 
    

}
