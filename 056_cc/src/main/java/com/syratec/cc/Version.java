/*
 * Holds fixed build, version and naming constants for the product, and builds display titles from
 * them. The title fields are filled when the class initializes, using the private helpers. Those
 * helpers join the product titles, a role name and VERSION_ID. getMajorVersion cuts a dotted
 * version string down to its first two parts.
 */
package com.syratec.cc;

public class Version {

    /**
     * The value comes from a method call, so it is not a compile-time constant. It must stay
     * declared above any field whose initializer reads it, or that field would see null.
     */
    public static final String VERSION_ID       = getVersion("13.0.2");
    public static final String BUILD_ID     = "18112021-dh01_nn-13.0.2";
    
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "ExampleCorp";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2021 ExampleCorp Inc. All Rights Reserved.";
    
    public static final String BUILD_DSTAMP = "20211118";
    public static final String BUILD_TSTAMP = "1248";
    public static final String BUILD_TODAY = "November 18 2021";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "13.0.00";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    
    public static final String BUILD_WEB_AGENT = "13.0.2";
    public static final String BUILD_LAUNCHER = "13.0.0";
    
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
  
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON ="Client Common";
    public static final String AGENT_COMMON ="Agent Common";
    
    /**
     * Resolves to "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle("Supervisor");
    
    
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR ="domainAdmin";
    public static final String SOFTWARE_AGENT ="agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE ="webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR ="domainSupervisor";
    
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "13.0.0";
    public static final String BUILD_FIVE9_SCC = "13.0.0";
    
    
    
    /**
     * Joins a name and a version: for example, ("Agent", "13.0.2") gives "Agent v13.0.2".
     */
    public static String title(String appName, String appVersion)
    {
        return appName +" v"+appVersion;
    }
    
    /**
     * For "13.0.2" the loop steps past '1', '3', '.', '0' and the second '.', so it stops with
     * i=5, and substring(0,4) returns "13.0".
     */
    public static String getMajorVersion(String fullVersion) {
        int i=0,dotNum=0;
        while(i<fullVersion.length() && dotNum<2) dotNum+=fullVersion.charAt(i++)=='.'?1:0; //Find 2nd '.' character from the beginning of the string
        // i ends one past the second dot, so i-1 leaves that dot out. With fewer than two dots the
        // loop runs to the end and the last character is dropped. An empty string makes the end
        // index -1, which throws.
        return fullVersion.substring(0,i-1);
    }
    
    /**
     * Reads VERSION_ID, so DOMAIN_SUPERVISOR_TITLE becomes "Virtual Contact Center - Supervisor
     * v13.0.2".
     */
    private static String applicationTitle(String name) {
        return TITLE + " - " + name + " v" + VERSION_ID;
    }
    
    private static String applicationShortTitle(String name) {
        return SHORT_TITLE + " " + name;
    }
    
    
    private static String getVersion(String version) {
        return version;
    }
    
}
