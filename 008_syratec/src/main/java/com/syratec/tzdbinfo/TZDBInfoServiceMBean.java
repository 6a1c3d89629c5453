/*
 * Lists the five read-only attributes that TZDBInfoService exposes as an MBean.
 */
package com.syratec.tzdbinfo;

public interface TZDBInfoServiceMBean {
    String getJavaHome();
	
	String getJavaVersion();

    String getTzdbVersion();

    String getTzdbFileVersion();

    String getSha256();
}
