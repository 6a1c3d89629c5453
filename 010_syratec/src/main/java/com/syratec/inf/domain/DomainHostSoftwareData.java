/*
 * Holds static catalogs of software packages: a main list, a list of integration packages, and
 * names of packages to remove from hosts. Each catalog entry is built during class initialization
 * through the private sd factory overloads, which pair a name with a version, type, subtype,
 * template name and config name. Several versions come from the version classes' static getters,
 * so they are read once when this class initializes. The five-argument sd fills the config name
 * with an empty string.
 */
package com.syratec.inf.domain;

import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.AgentCommonVersion;
import com.syratec.cc.AgentVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.ResourceCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.inf.SoftwareType;

public abstract class DomainHostSoftwareData {
	
	/**
	 * One catalog entry with final fields; its private constructor is reachable from the enclosing
	 * class, so entries come from the sd factories.
	 */
	public static class SoftwareData {
		public final String name;
		public final String version;
		public final SoftwareType type;
		/**
		 * Tells apart entries sharing a name: in the main list, 1 marks the non-PJSIP config
		 * variants of "domainSupervisor" and "agent", 0 everything else.
		 */
		public final int subType;
		/**
		 * Empty string when the entry has no template, as for "ual" or "softphone".
		 */
		public final String templateName;
		public final String configName;

		/**
		 * The subtype is the fourth argument but is assigned last; assignment order has no effect
		 * here.
		 */
		private SoftwareData(String name, String version, SoftwareType type, int subType, String templateName, String configName) {
			this.name = name;
			this.version = version;
			this.type = type;
			this.templateName = templateName;
			this.configName = configName;
			this.subType = subType;
		}

	}

	/**
	 * A name is not unique here: "domainSupervisor" and "agent" each appear under subType 0 and 1,
	 * so only name and subType together identify those entries.
	 */
	public static final SoftwareData[] SOFTWARE_LIST = {
		sd("ual", "130.301.0", SoftwareType.Application, 0, ""),

		sd("clientCommon", ClientCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
		sd("agentCommon", AgentCommonVersion.getVersion(), SoftwareType.Application, 0, ""),

		sd("domainAdmin", AdministratorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "domainAdmin_13.1.cfg"),
		sd("domainSupervisor", SupervisorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "domainSupervisor_13.1_PJSIP.cfg"),
		sd("agent", AgentVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "agent_13.1_PJSIP.cfg"),

		sd("softphoneInstaller", "8.0.10", SoftwareType.Extension, 0, "softphoneInstaller_7.4_2009-11-19.jt"),
		sd("softphone", "8.0.10", SoftwareType.Extension, 0, ""),

		sd("debugApp", "1.0", SoftwareType.Application, 0, "debugApp.jt", "debugApp.cfg"),
		sd("debugExt", "1.0", SoftwareType.Extension, 0, "debugExt.jt"),
		sd("debug.html", "1.0", SoftwareType.Applet, 0, "debug.html.jt"),

		// same packages as above, registered under subType 1 with non-PJSIP configs
		sd("domainSupervisor", SupervisorVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "domainSupervisor_13.1.cfg"),
		sd("agent", AgentVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "agent_13.1.cfg"),

		sd("pjsip_softphone_win", "130.301.0", SoftwareType.Extension, 0, ""),
		sd("pjsip_softphone_macos", "130.301.0", SoftwareType.Extension, 0, ""),
		sd("pjsip_softphone_linux", "130.301.0", SoftwareType.Extension, 0, ""),
		sd("pjsip_softphone_lib", "130.301.0", SoftwareType.Extension, 0, ""),
		
		sd("five9-scc", "130.301.0", SoftwareType.Application, 0, ""),
		sd("resourceCommon", ResourceCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
	};

	/**
	 * Every entry uses version "130.301.0", a template named after the package plus ".jt", and no
	 * config, since each comes from the five-argument sd.
	 */
	public static final SoftwareData[] INTEGRATIONS_SOFTWARE_LIST = {
			sd("toolbar2.html", "130.301.0", SoftwareType.Applet, 0, "toolbar2.html.jt"),
			sd("genericAgent2", "130.301.0", SoftwareType.Extension, 0, "genericAgent2.jt"),
			sd("salesforceAgentApp", "130.301.0", SoftwareType.Extension, 0, "salesforceAgentApp.jt"),
			sd("rightNowApp", "130.301.0", SoftwareType.Extension, 0, "rightNowApp.jt"),
			sd("nsApp", "130.301.0", SoftwareType.Extension, 0, "nsApp.jt"),
			sd("leads360App", "130.301.0", SoftwareType.Extension, 0, "leads360App.jt")
	};

	//These software packages should be removed from hosts
	public static final String[] OBSOLETE_SOFTWARE = {
		"agenttoolbar",
		"agent2",
		"softphone2",
		"details",
		"RntToolbar",
		"RntDialpad",
		"RntDetails",
		"RntAgent",
		"leads360Inst",
		"nsInst",
		"rightNowInst",
		"salesforceAgentInst",
		"salesforceAdminInst",
		"webagent",
		"genericAgentApplet2",
		"webserviceAgentBridge2",
		"agentBridge",
		"sforceAgentBridge",
		"toolbar",
		"sforceToolbar",
		"webserviceAgentBridge",
		"rightNow",
		"details.html",
		"toolbar.html",
		"RntToolbar.html",
		"RntDialpad.html",
		"RntDetails.html",
		"RntAgent.html",
		"axis2"
	};

	/**
	 * Delegates with an empty config name; for example, the "debugExt" entry ends up with
	 * templateName "debugExt.jt" and configName "".
	 */
	private static SoftwareData sd(String name, String version, SoftwareType type, int subType, String templateName) {
		return sd(name, version, type, subType, templateName, "");
	}

	/**
	 * Arguments pass straight through in the constructor's parameter order.
	 */
	private static SoftwareData sd(String name, String version, SoftwareType type, int subType, String templateName, String configName) {
		return new SoftwareData(name, version, type, subType, templateName, configName);
	}

}
