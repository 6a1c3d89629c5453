package com.syratec.cc;

/**
 * Build and version ID.
 *
 */
public class Version {

    /**
     * Static fields are set in text order, so VERSION_ID must stay above the title constants,
     * which read it through applicationTitle; moved below them, it would still be null and show as
     * "null".
     */
    public static final String VERSION_ID = getVersion("13.0.74");

    /** Build identifier (includes {@link Version#VERSION_ID}). */
    public static final String BUILD_ID = "22082022-dh01_nn-13.0.74";

    /** Build edition. */
    public static final String BUILD_EDITION = "Service Edition";

    /** Enterprise build edition. */
    public static final String BUILD_SA_EDITION = "Enterprise Edition";

    /** Build vendor. */
    public static final String BUILD_VENDOR = "Five9";

    /** Build copyright. */
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";

    /** Date-Stamp of software creation. */
    public static final String BUILD_DSTAMP= "20220822";

    /** Time-Stamp of software creation. */
    public static final String BUILD_TSTAMP= "1007";

    /** Today. */
    public static final String BUILD_TODAY = "August 22 2022";

    /** Build Login Image. */
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";


    /** Agent web-services version (WS). */
    public static final String BUILD_WS = "13.0.00";

    /** Softphone version (SP). */
    public static final String BUILD_SOFTPHONE = "8.0.70";


    /** Build identifier for Five9 Softphone Installer. */
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.70";

    /** Web Agent version. */
    public static final String BUILD_WEB_AGENT = "13.0.72";

    /** Agent Launcher version. */
    public static final String BUILD_LAUNCHER = "13.0.70";

    /** Title. */
    public static final String TITLE = "Virtual Contact Center";

    /** Short title. */
    public static final String SHORT_TITLE = "VCC";


    /** Agent role title. */
    public static final String AGENT = "Agent";

    /** Domain Administrator role title. */
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";

    /** Domain Supervisor role title. */
    public static final String DOMAIN_SUPERVISOR = "Supervisor";

    /** Client common title. */
    public static final String CLIENT_COMMON = "Client Common";

    /** Agent common title. */
    public static final String AGENT_COMMON = "Agent Common";


    public static String title(String name, String version) {

        // Builds e.g. title("Agent", "13.0.74") as "Agent v13.0.74".
        return name  + " v" + version;
    }

    /**
     * @return the part of the version before the second point. Example: "8.0.13" returns "8.0".
     */
    public static String getMajorVersion(String fullVersion) {

        int quantity = 0, i;
        // The loop stops as soon as the second '.' is counted, so i is one past it at exit.
        for (i = 0; i < fullVersion.length() && quantity < 2; i++) {

        	if (fullVersion.charAt(i) == '.') {
        		quantity++;
        	}
        }

        // Returns the text before the second '.'; e.g. "8.0.13" stops the loop with i = 4 just
        // past that dot, giving substring(0, 3) = "8.0". With fewer than two dots the loop ends at
        // the length instead, so the last character is dropped ("8.0" gives "8."), and an empty
        // string gives substring(0, -1), which throws.
        return fullVersion.substring(0, i - 1);
    }


    /**
     * Application title.
     *
     */
    private static String applicationTitle(String title) {

        // Builds e.g. "Virtual Contact Center - Supervisor v13.0.74"; relies on TITLE and
        // VERSION_ID being set before the title constants.
        return Version.TITLE + " - " + title + " v" + VERSION_ID;
    }

    /**
     * Application short title.
     *
     */
    private static String applicationShortTitle(String title) {

        // Builds e.g. "VCC Agent"; no version is appended.
        return Version.SHORT_TITLE + " " + title;
    }


    /**
     * @param mainVersion version
     * @return the version unchanged
     */
    private static String getVersion(String mainVersion) {

        return mainVersion;
    }

    // ***** Title *****

    /** Agent application title. */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);

    /** Domain Supervisor application title. */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);

    /** Domain Supervisor application short title. */
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    // ***** Software type *****

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    /**
     * These type strings are compared as exact text, so their spelling and case must stay as they
     * are.
     */
    public static final String SOFTWARE_AGENT                = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE     = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR    = "domainSupervisor";



    // ***** Softphone *****

    /** Build identifier for Windows Softphone based on PJSIP. */
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "13.0.70";

    /** Build identifier for MacOS Softphone based on PJSIP. */
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.70";

    /** Build identifier for Linux Softphone based on PJSIP. */
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.70";

    /** Build identifier for PJSIP-based Softphone's library. */
    public static final String BUILD_SOFTPHONE_PJSIP_LIB   = "13.0.70";

    //**** Devices and hard vendors *****

    /** Build identifier for Five9 SCC Driver. */
    public static final String BUILD_FIVE9_SCC = "13.0.70";

}
