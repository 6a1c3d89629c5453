/*
 * Static catalog of deployable software entries, each recording a name, version, type, numeric
 * subtype, template file name and config file name. The entries are built through the private sd
 * factories while the class initializes. Several versions come from the version classes' getters,
 * and the rest are literal strings. Three public arrays are exposed: the main software list, a
 * list of integration entries, and a plain list of obsolete names that carry no version or type
 * data.
 */
package com.syratec.inf.domain;

import com.syratec.cc.AdministratorVersion;
import com.syratec.cc.AgentCommonVersion;
import com.syratec.cc.AgentVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.ResourceCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.inf.SoftwareType;

public abstract class DomainHostSoftwareData
{
  /**
   * Immutable description of one entry. All fields are public final and are set once by the
   * private constructor, so only code inside the enclosing class, in practice the sd factories,
   * can create instances.
   */
  public static class SoftwareData
  {
    public final String  name;
    public final String  version;
    public final SoftwareType  type;
    public final String  templateName;
    public final String  configName;
    /**
     * Separates entries that share a name. In SOFTWARE_LIST, domainSupervisor and agent each
     * appear with subType 0 and with 1, and each subtype is paired with a different config file
     * name.
     */
    public final int subType;

    /**
     * The parameter order is not the field order: subType comes before templateName and
     * configName, so positional calls must follow this signature.
     */
    private SoftwareData (String name, String version, SoftwareType type, int subType, String templateName, String configName)
    {
      this.name = name;
      this.version = version;
      this.type = type;
      this.templateName = templateName;
      this.configName = configName;
      this.subType = subType;
    }
  }

  /**
   * Each entry stores the version string that its getter returned when this class loaded, and the
   * final field keeps it from then on. The five-argument sd form leaves configName empty. Names
   * are not unique in this array, so a lookup by name alone can match two entries.
   */
  public final static SoftwareData[]  SOFTWARE_LIST = new SoftwareData[]
  {
      sd ("ual",              "130.234.0",      SoftwareType.Application,  0, ""),
      sd ("clientCommon",     ClientCommonVersion.getVersion(), SoftwareType.Application,  0, ""),
      sd ("agentCommon",      AgentCommonVersion.getVersion(),  SoftwareType.Application,  0, ""),
      sd ("domainAdmin",      AdministratorVersion.getVersion(),    SoftwareType.Application,  0, "client_12.5.jt", "domainAdmin_13.0.cfg"),
      sd ("domainSupervisor", SupervisorVersion.getVersion(),   SoftwareType.Application,  0, "client_12.5.jt", "domainSupervisor_13.0_PJSIP.cfg"),
      sd ("agent",            AgentVersion.getVersion(),        SoftwareType.Application,  0, "client_12.5.jt", "agent_13.0_PJSIP.cfg"),
      sd ("softphoneInstaller", "8.0.10",  SoftwareType.Extension,  0, "softphoneInstaller_7.4_2009-11-19.jt"),
      sd ("softphone",        "8.0.10",         SoftwareType.Extension,  0, ""),
      sd ("debugApp",      "1.0",   SoftwareType.Application,  0, "debugApp.jt", "debugApp.cfg"),
      sd ("debugExt",      "1.0",   SoftwareType.Extension,  0, "debugExt.jt"),
      sd ("debug.html",     "1.0",  SoftwareType.Applet,  0, "debug.html.jt"),
      
      sd ("domainSupervisor", SupervisorVersion.getVersion(),  SoftwareType.Application,  1, "client_12.5.jt", "domainSupervisor_13.0.cfg"),
      sd ("agent",            AgentVersion.getVersion(),  SoftwareType.Application,  1, "client_12.5.jt", "agent_13.0.cfg"),
      
      /**
       * PJSIP ЗВОНКИ 
       * */
      sd ("pjsip_softphone_win",      "130.234.0",   SoftwareType.Extension,  0, ""),
      sd ("pjsip_softphone_macos",      "130.234.0",   SoftwareType.Extension,  0, ""),
      sd ("pjsip_softphone_linux",      "130.234.0",   SoftwareType.Extension,  0, ""),
  		sd ("pjsip_softphone_lib",      "130.234.0",   SoftwareType.Extension,  0, ""),
      
  		sd ("five9-scc", "130.234.0",  SoftwareType.Application,  0, ""),
      sd ("resourceCommon",   ResourceCommonVersion.getVersion(),        SoftwareType.Application,  0, "")
  };

  /**
   * Every integration entry uses subType 0 and supplies only a template name, so each one gets an
   * empty config name through the five-argument sd.
   */
  public final static SoftwareData[]  INTEGRATIONS_SOFTWARE_LIST = new SoftwareData[]
  {
      sd ("toolbar2.html",        "130.234.0",   SoftwareType.Applet,  0, "toolbar2.html.jt"),
      sd ("genericAgent2",        "130.234.0",   SoftwareType.Extension,  0, "genericAgent2.jt"),
      sd ("salesforceAgentApp",        "130.234.0",   SoftwareType.Extension,  0, "salesforceAgentApp.jt"),
      sd ("rightNowApp",        "130.234.0",   SoftwareType.Extension,  0, "rightNowApp.jt"),
      sd ("nsApp",        "130.234.0",   SoftwareType.Extension,  0, "nsApp.jt"),
      sd ("leads360App",        "130.234.0",   SoftwareType.Extension,  0, "leads360App.jt")
  };
  
  public final static String[]  OBSOLETE_SOFTWARE = new String[]
  {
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
   * Overload for entries that have no config file. It delegates with an empty configName rather
   * than null.
   */
  private static SoftwareData sd (String name, String version, SoftwareType type, int sub_type, String templateName)
  {
    return sd (name, version, type, sub_type, templateName, "");
  }
  /**
   * The single construction point used by both array initializers. It passes sub_type into the
   * constructor's subType slot.
   */
  private static SoftwareData sd (String name, String version, SoftwareType type, int sub_type, String templateName, String configName)
  {
    return new SoftwareData (name, version, type, sub_type, templateName, configName);
  }
}
