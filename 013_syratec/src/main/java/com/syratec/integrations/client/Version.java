/*
 * Splits a dotted version string into parts so that two versions can be ordered part by part. It
 * also holds fixed version, build and browser-extension identifiers that other classes read. For
 * example, VERSION_ID is stored as the Version preference, and RIGHTNOW_VERSION names the RightNow
 * folder and fills its marker file.
 */
package com.syratec.integrations.client;

import java.math.BigInteger;

/**
 * A class representing a program version, allowing easy comparison.
 */
public class Version
{
  /**
   * Parts of the version, split on literal dots. String.split drops trailing empty parts, so
   * "13.0." holds two parts, while "1..2" keeps an empty middle part.
   */
  private String v[] = null;

  /**
   * Nothing is validated: any text is accepted, and text with no dots becomes a single part.
   */
  public Version(String str) throws Exception
  {
    v = str.split("\\.");
  }

  /**
   * compare 2 versions.
   *
   * @param arg the version to compare
   * @return a negative value if this version is less than arg version, 0 if they are the same, otherwise a positive value
   */
  public int compare(Version arg)
  {
    // Only the leading parts both versions have are compared, and the first part that differs
    // decides the result. Example: "13.0.70" against "13.0.9" reaches the third part, where 70 > 9
    // as numbers, so the result is positive even though "70" < "9" as strings.
    int min = Math.min(this.v.length,arg.v.length);

    for (int i=0;i<min;i++){
      // Parts made only of digits are compared as numbers, so "9" sorts before "10"; any other
      // parts are compared as strings.
      int cmp;
      if (v[i].matches("\\d+") && arg.v[i].matches("\\d+")){
        cmp = new BigInteger(v[i]).compareTo(new BigInteger(arg.v[i]));
      } else {
        cmp = v[i].compareTo(arg.v[i]);
      }
      if (cmp != 0){
        return cmp;
      }
    }

    // All shared parts are equal here, so the version with more parts ranks higher: "13.0" against
    // "13.0.0" returns 2 - 3 = -1.
    return v.length - arg.v.length;
  }

  @Override
  public String toString()
  {
    // Rejoins the parts with dots, which gives back the input without any trailing dots that split
    // removed.
    StringBuffer b = new StringBuffer();
    for (int i=0;i<v.length;i++){
      b.append(v[i]);
      if (i != v.length-1){
        b.append(".");
      }
    }
    return b.toString();
  }
  
  /**
   * Build constants. GenericAgentUrlRegistrar and WebAgentJNLPInstaller write VERSION_ID into the
   * Version preference.
   */
  public static final String VERSION_ID = "13.0.70";
  public static final String BUILD_ID = "WEBAGENT";
  public static final String BUILD_EDITION = "Service Edition";
  public static final String BUILD_SA_EDITION = "Enterprise Edition";
  public static final String BUILD_VENDOR = "Five9";
  public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
  public static final String BUILD_DSTAMP = "20220808";
  public static final String BUILD_TSTAMP = "0924";
  public static final String BUILD_TODAY = "August 8 2022";

  public static final String CTIWEBSERVICES_VERSION = "13.0.70";
  public static final String AGENTDESKTOPTOOLKIT_VERSION = "13.0.70";
  public static final String NETSUITE_VERSION = "13.0.70";
  public static final String LEADS360_VERSION = "13.0.70";
  public static final String RIGHTNOW_VERSION = "13.0.70";
  public static final String SALESFORCE_VERSION = "13.0.70";
  public static final String SOFTWARE_WSAGENTBRIDGE = "webserviceAgentBridge";
  public static final String SOFTWARE_WSAGENTBRIDGE_VERSION = "13.0.70";

  public static final String BUILD_SOFTPHONE = "8.0.70";

  public static final String FIREFOX_EXTENSION_VERSION = "13.0.0";
  public static final String FIREFOX_EXTENSION_ID = "f9adt@syratec.com";
  public static final String FIREFOX_EXTENSION_NAME = "f9adt";

  public static final String FIREFOX_EXTENSION_NS_VERSION = "13.0.0";
  public static final String FIREFOX_EXTENSION_NS_ID = "f9ns@syratec.com";
  public static final String FIREFOX_EXTENSION_NS_NAME = "f9ns";

  public static final String FIREFOX_EXTENSION_LDS_VERSION = "13.0.0";
  public static final String FIREFOX_EXTENSION_LDS_ID = "f9lds@syratec.com";
  public static final String FIREFOX_EXTENSION_LDS_NAME = "f9lds";

  public static final String CHROME_EXTENSION_VERSION = "13.0.0";
  public static final String CHROME_EXTENSION_ID = "dpbjglmkcdbkbclmdonbkcgeiebaibkf";
  public static final String CHROME_EXTENSION_NAME = "f9adt";

  public static final String CHROME_EXTENSION_NS_VERSION = "13.0.0";
  public static final String CHROME_EXTENSION_NS_ID = "ekfkenjlcknadbafbcmenhkmphognnac";
  public static final String CHROME_EXTENSION_NS_NAME = "f9ns";

  public static final String CHROME_EXTENSION_LDS_VERSION = "13.0.0";
  public static final String CHROME_EXTENSION_LDS_ID = "niefphjedpfldilfomglllhcpmghoekp";
  public static final String CHROME_EXTENSION_LDS_NAME = "f9lds";

  public static final String SAFARI_EXTENSION_NAME = "f9adt";
  public static final String SAFARI_EXTENSION_VERSION = "13.0.0";

  public static final String SAFARI_EXTENSION_NS_NAME = "f9ns";
  public static final String SAFARI_EXTENSION_NS_VERSION = "13.0.0";

  public static final String SAFARI_EXTENSION_LDS_NAME = "f9lds";
  public static final String SAFARI_EXTENSION_LDS_VERSION = "13.0.0";
    
}
