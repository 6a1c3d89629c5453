/*
 * Holds fixed tables of host software entries, each with a name, version, software type, numeric
 * sub type, template name and config name, plus a list of bare names marked obsolete. Every entry
 * is built through the sd factories when the class initializes, so versions taken from the version
 * classes are read once at that point. The class is abstract and has only static members.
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
     * Names are not unique here: domainSupervisor and agent each appear twice, with sub type 0 and
     * sub type 1 and a different config file for each, so name together with sub type is what
     * tells these rows apart. Rows given "" have no template.
     */
    public static final SoftwareData SOFTWARE_LIST[] = {
        sd("ual", "13.0.70", SoftwareType.Application, 0, ""),
        sd("clientCommon", ClientCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
        sd("agentCommon", AgentCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
	sd("domainAdmin",AdministratorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt","domainAdmin_13.1.cfg"),
        sd("domainSupervisor", SupervisorVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "domainSupervisor_13.1_PJSIP.cfg"),
        sd("agent", AgentVersion.getVersion(), SoftwareType.Application, 0, "client_12.5.jt", "agent_13.1_PJSIP.cfg"),
        sd("softphoneInstaller", "8.0.70", SoftwareType.Extension, 0, "softphoneInstaller_7.4_2009-11-19.jt"),
        sd("softphone", "8.0.70", SoftwareType.Extension, 0, ""),
        sd("debugApp", "1.0", SoftwareType.Application, 0, "debugApp.jt", "debugApp.cfg"),
        sd("debugExt", "1.0", SoftwareType.Extension, 0, "debugExt.jt"),
        sd("debug.html", "1.0", SoftwareType.Applet, 0, "debug.html.jt"),
	sd("domainSupervisor",SupervisorVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "domainSupervisor_13.1.cfg"),
        sd("agent", AgentVersion.getVersion(), SoftwareType.Application, 1, "client_12.5.jt", "agent_13.1.cfg"),
        sd("pjsip_softphone_win", "13.0.70", SoftwareType.Extension, 0, ""),
        sd("pjsip_softphone_macos", "13.0.70", SoftwareType.Extension, 0, ""),
        sd("pjsip_softphone_linux", "13.0.70", SoftwareType.Extension, 0, ""),
        sd("pjsip_softphone_lib", "13.0.70", SoftwareType.Extension, 0, ""),
        sd("five9-scc", "13.0.70", SoftwareType.Application, 0, ""),
        sd("resourceCommon", ResourceCommonVersion.getVersion(), SoftwareType.Application, 0, ""),
    };

    /**
     * Every entry here has sub type 0 and no config name, because each uses the five-argument
     * factory.
     */
    public static final SoftwareData INTEGRATIONS_SOFTWARE_LIST[] = {
        sd("toolbar2.html", "13.0.70", SoftwareType.Applet, 0, "toolbar2.html.jt"),
        sd("genericAgent2", "13.0.70", SoftwareType.Extension, 0, "genericAgent2.jt"),
        sd("salesforceAgentApp", "13.0.70", SoftwareType.Extension, 0, "salesforceAgentApp.jt"),
        sd("rightNowApp", "13.0.70", SoftwareType.Extension, 0, "rightNowApp.jt"),
        sd("nsApp", "13.0.70", SoftwareType.Extension, 0, "nsApp.jt"),
        sd("leads360App", "13.0.70", SoftwareType.Extension, 0, "leads360App.jt"),
    };

    /**
     * Names only, with no version or type, so these are plain strings rather than SoftwareData
     * rows.
     */
    public static final String OBSOLETE_SOFTWARE[] = { "agenttoolbar", "agent2", "softphone2", "details", "RntToolbar", 
					    "RntDialpad", "RntDetails", "RntAgent", "leads360Inst","nsInst", "rightNowInst",
					    "salesforceAgentInst", "salesforceAdminInst","webagent", "genericAgentApplet2",
                                            "webserviceAgentBridge2","agentBridge","sforceAgentBridge","toolbar", "sforceToolbar", 
                                            "webserviceAgentBridge","rightNow", "details.html", "toolbar.html", "RntToolbar.html",
                                            "RntDialpad.html", "RntDetails.html", "RntAgent.html", "axis2"
    };

    /**
     * Immutable row: every field is final, and the private constructor means only the enclosing
     * class's factories create instances.
     */
    public static class SoftwareData {

        public final String name;
        public final String version;
        public final SoftwareType type;
        public final String templateName;
        public final String configName;
        /**
         * 0 for ordinary rows; 1 appears only on the second domainSupervisor and agent rows in
         * SOFTWARE_LIST.
         */
        public final int subType;

        /**
         * The parameter order puts subType before the file names, even though the field
         * declarations list it last; callers must follow the parameter order.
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
     * Sets configName to "". For example, debugExt gets template "debugExt.jt" and config "".
     */
    private static SoftwareData sd(String name, String version, SoftwareType type, int subType, String templateName) {
        return sd(name, version, type, subType, templateName, "");
    }

    private static SoftwareData sd(String name, String version, SoftwareType type, int subType, String templateName, String configName) {
        return new SoftwareData(name, version, type, subType, templateName, configName);
    }
}
