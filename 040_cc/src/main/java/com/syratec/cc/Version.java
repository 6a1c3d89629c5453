package com.syratec.cc;

/**   Version Information
 */
public class Version {
    
    /**   Software Version
     */
    public static final String VERSION_ID = getVersion("13.0.22");
    
    /**   Build Number
     */
    public static final String BUILD_ID = "01042022-dh01_nn-13.0.22";
    
    /**
     * Manager edition of software i.e. Service Edition (SE).
     */
    public static final String BUILD_EDITION = "Service Edition";
    
    /**
     * Super admin edition of software i.e. Enterprise Edition (EE).
     */
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    
    /**
     * Vendor name associated with this copy of the software.
     */
    public static final String BUILD_VENDOR = "Northwind Telecom";
    
    /**
     * Copyright for this copy of the software.
     */
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2021 " +
                                                 "Northwind Telecom Inc. All Rights Reserved.";
    
    /**
     * Build date stamp.
     */
    public static final String BUILD_DSTAMP = "20220401";
    
    /**
     * Build time stamp.
     */
    public static final String BUILD_TSTAMP = "1042";
    
    /**
     * Build date.
     */
    public static final String BUILD_TODAY = "April 1 2022";
    
    /**
     * Resource path login logo images
     */
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    
    /** WS Software Version
     */
    public static final String BUILD_WS = "13.0.00";

    /** SoftPhone Software Version
     */
    public static final String BUILD_SOFTPHONE = "8.0.10";

    /**
     * SoftPhone Installer Version
     */
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";

    /**
     * Web Agent Version
     */
    public static final String BUILD_WEB_AGENT = "13.0.20";
    
    /**
     * Launcher Version
     */
    public static final String BUILD_LAUNCHER = "13.0.20";
    
    /**
     * Title of the software.
     */
    public static final String TITLE = "Virtual Contact Center";
    
    /**
     * Short Title of the software.
     */
    public static final String SHORT_TITLE = "VCC";
    
    /**
     * Agent Software.
     */
    public static final String AGENT = "Agent";
    
    /**
     * Domain Administrator Software.
     */
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    
    /**
     * Domain Supervisor Software.
     */
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    
    /**
     * Client Common Software.
     */
    public static final String CLIENT_COMMON = "Client Common";
    
    /**
     * Agent Common Software.
     */
    public static final String AGENT_COMMON = "Agent Common";
    
    /**
     * Title of the Agent Software.
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    
    /**
     * Title of the Domain Supervisor Software.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    
    /**
     * Short Title of the Domain Supervisor Software.
     */
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    
    /**
     * Software title DomainAdmin.
     */
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    
    /**
     * Software title Agent.
     */
    public static final String SOFTWARE_AGENT = "agent";
    
    /**
     * Software title WEB SERVICE Agent BRIDGE.
     */
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    
    /**
     * Software title Domain Supervisor.
     */
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
    
    /**
     * Version for PJSIP Window build version
     */
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "13.0.0";

    /**
     * Version for PJSIP Mac OS build version
     */
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.0";

    /**
     * Version for PJSIP Linux build version
     */
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.0";

    /**
     *  Version for PJSIP Lib build version
     */
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "13.0.0";

    public static final String BUILD_FIVE9_SCC = "13.0.0";
    
    /**
     * Joins a title and a version with " v", so ("VCC", "13.0.22") gives "VCC v13.0.22".
     */
    public static String title(String title, String version) {
        return title + " v" + version;
    }
    
    /**
     * This method return the major version information from version string.
     */
    public static String getMajorVersion(String version) {
        // loc ends one past the second '.', so "13.0.22" becomes "13.0".
        int loc = 0;
        // The loop stops at the end of the string or after the second dot, whichever comes first.
        // With fewer than two dots, loc reaches version.length().
        for( int numOccur = 0; loc < version.length() && numOccur < 2; ++loc ) {
            if( version.charAt(loc) == '.' ) {
                numOccur++;
            }
        }
        // Drops the character before loc. For "13.0" (one dot) this gives "13.". An empty string
        // makes loc-1 negative, so substring throws StringIndexOutOfBoundsException. A null
        // version throws NullPointerException earlier.
        return version.substring(0,loc-1);
    }
    
    /**
     * Produces, for example, "Virtual Contact Center - Supervisor v13.0.22". It is called from
     * static field initializers. VERSION_ID is not a compile-time constant, so it must be declared
     * above any field that calls this method. Otherwise this method would read null.
     */
    private static String applicationTitle(String title) {
        final StringBuilder builder = new StringBuilder();
        builder.append(TITLE);
        builder.append(" - ");
        builder.append(title);
        builder.append(" v");
        builder.append(VERSION_ID);
        return builder.toString();
    }
    
    /**
     * Produces, for example, "VCC Agent". It only uses compile-time constants, so it does not
     * depend on field declaration order.
     */
    private static String applicationShortTitle(String title) {
        final StringBuilder builder = new StringBuilder();
        builder.append(SHORT_TITLE);
        builder.append(" ");
        builder.append(title);
        return builder.toString();
    }
    
    /**
     * Returns its argument unchanged. Passing it through a method call keeps VERSION_ID from being
     * a compile-time constant, so other classes read the value at runtime.
     */
    private static String getVersion(String version) {
        return version;
    }
}
