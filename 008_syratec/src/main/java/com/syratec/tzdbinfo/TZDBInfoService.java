/*
 * Exposes the TZDB information as a named service and as an MBean with read-only attributes. Until
 * the PostConstruct hook runs, the getters read the shared empty instance, so the file version and
 * hash read "undefined". Afterwards they read the instance built by TZDBInfo.create(), which is
 * also logged once.
 */
package com.syratec.tzdbinfo;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = TZDBInfoService.SERVICE_NAME)
@MBean(objectName = TZDBInfoService.OBJECT_NAME, description = "TZDB info provider.")
public class TZDBInfoService implements TZDBInfoServiceMBean {

    public static final String SERVICE_NAME = "TZDBInfo";
    public static final String OBJECT_NAME = "five9.tzdbinfo:service=TZDBInfo";

    @Inject
    private Logger log;

    private TZDBInfo tzdbInfo = TZDBInfo.empty();

    @PostConstruct
    synchronized void initializeMBean() {
        // Reads tzdb.dat and computes its hash once, at initialization; later getter calls reuse
        // the result.
        tzdbInfo = TZDBInfo.create();
        log.info(tzdbInfo);
    }
	
	@Override
    @MBeanAttribute(description = "Java Home")
    public String getJavaHome() {
        return tzdbInfo.javaHome();
    }
	
	@Override
    @MBeanAttribute(description = "Java Version")
    public String getJavaVersion() {
        return tzdbInfo.javaVersion();
    }

    @Override
    @MBeanAttribute(description = "Runtime TZDB Version")
    public String getTzdbVersion() {
        return tzdbInfo.tzdbVersion();
    }

    @Override
    @MBeanAttribute(description = "TZDB version of the tzdb.dat file")
    public String getTzdbFileVersion() {
        return tzdbInfo.fileInfo().tzdbFileVersion();
    }

    @Override
    @MBeanAttribute(description = "Sha-256 of the tzdb.dat file")
    public String getSha256() {
        return tzdbInfo.fileInfo().sha256();
    }
}
