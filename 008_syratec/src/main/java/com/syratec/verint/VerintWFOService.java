/*
 * Exposes management operations and one attribute that delegate to VerintSyncClient, its proxy
 * client or VerintSpoolTableImpl, converting most results to a String for the management
 * interface. All update and post operations are static and take a domain id; cache, proxy,
 * spool-error and status operations are instance methods. The start and stop callbacks only log.
 * Results are passed on as the called code produces them, except that statusHumanReadable
 * re-parses the status JSON and pretty-prints it with Gson.
 */
package com.syratec.verint;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

@VccService(name = VerintWFOService.SERVICE_NAME,
        roles = { "web-sat", "core" },
        dependsOn = { "EJB" })
@MBean(objectName = VerintWFOService.OBJECT_NAME,
        description = "High-level interface to monitor and diagnose Verint.")
public class VerintWFOService {
    public final static String SERVICE_NAME = "VerintWFO";
    public final static String OBJECT_NAME = "five9:service=" + SERVICE_NAME;
    private final static Logger LOG = Logger.getLogger(VerintWFOService.class);

    // Read-only attribute whose value is fetched from the proxy client on every read, so it
    // reflects changes made there without caching anything here.
    @MBeanAttribute(description = "com.syratec.verint.VerintSyncClient.timeToLiveMs")
    public long getVerintProxyCacheTTL() {
        return VerintSyncClient.getVerintProxyClient().getVerintProxyCacheTTL();
    }

    // Only logs; the service keeps no state of its own to set up or release.
    @PostConstruct
    private void initializeService() {
        LOG.info("initializeService()");
    }

    @PreDestroy
    private void destroyService() {
        LOG.info("destroyService()");
    }

    @MBeanOperation(description = "afterAccountUpdate", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterAccountUpdate(@MBeanParameter(name = "domainId") long domainId) {
        return VerintSyncClient.afterAccountUpdate(domainId).toString();
    }

    @MBeanOperation(description = "afterAccountUpdateAndSync", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterAccountUpdateAndSync(@MBeanParameter(name = "domainId") long domainId) {
        return VerintSyncClient.afterAccountUpdateAndSync(domainId).toString();
    }

    // From here through afterUserSave the client already returns a String, which is passed through
    // unchanged, null included.
    @MBeanOperation(description = "afterDomainUpdate", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterDomainUpdate(@MBeanParameter(name = "domainId") long domainId) {
        return VerintSyncClient.afterDomainUpdate(domainId);
    }

    @MBeanOperation(description = "afterUserProfileDelete", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterUserProfileDelete(@MBeanParameter(name = "domainId") long domainId,
                                                @MBeanParameter(name = "userProfileId") long userProfileId) {
        return VerintSyncClient.afterUserProfileDelete(domainId, userProfileId);
    }

    @MBeanOperation(description = "afterUserProfileSave", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterUserProfileSave(@MBeanParameter(name = "domainId") long domainId,
                                              @MBeanParameter(name = "userProfileId") long userProfileId) {
        return VerintSyncClient.afterUserProfileSave(domainId, userProfileId);
    }

    @MBeanOperation(description = "afterSkillDelete", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterSkillDelete(@MBeanParameter(name = "domainId") long domainId,
                                          @MBeanParameter(name = "skillId") long skillId,
                                          @MBeanParameter(name = "skillName") String skillName) {
        // skillName is passed along with skillId for deletions only; afterSkillSave takes just the
        // id.
        return VerintSyncClient.afterSkillDelete(domainId, skillId, skillName);
    }

    @MBeanOperation(description = "afterSkillSave", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterSkillSave(@MBeanParameter(name = "domainId") long domainId,
                                        @MBeanParameter(name = "skillId") long skillId) {
        return VerintSyncClient.afterSkillSave(domainId, skillId);
    }

    @MBeanOperation(description = "afterUserDelete", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterUserDelete(@MBeanParameter(name = "domainId") long domainId,
                                         @MBeanParameter(name = "userId") long userId) {
        return VerintSyncClient.afterUserDelete(domainId, userId);
    }

    @MBeanOperation(description = "afterUserSave", impactType = MBeanOperation.ImpactType.ACTION)
    public static String afterUserSave(@MBeanParameter(name = "domainId") long domainId,
                                       @MBeanParameter(name = "userId") long userId) {
        return VerintSyncClient.afterUserSave(domainId, userId);
    }

    @MBeanOperation(description = "CSVSink", impactType = MBeanOperation.ImpactType.ACTION)
    public static String postCSI(@MBeanParameter(name = "domainId") long domainId,
                                 @MBeanParameter(name = "fileName") String fileName,
                                 @MBeanParameter(name = "data") String data) {
        return VerintSyncClient.postCSI(domainId, fileName, data).toString();
    }

    @MBeanOperation(description = "post scorecards statistic", impactType = MBeanOperation.ImpactType.ACTION)
    public static String postSCM(@MBeanParameter(name = "domainId") long domainId,
                                 @MBeanParameter(name = "fileName") String fileName,
                                 @MBeanParameter(name = "data") String data) {
        return VerintSyncClient.postSCM(domainId, fileName, data).toString();
    }

    @MBeanOperation(description = "post scorecards statistic", impactType = MBeanOperation.ImpactType.ACTION)
    public static String postCSIChat(@MBeanParameter(name = "domainId") long domainId,
                                     @MBeanParameter(name = "fileName") String fileName,
                                     @MBeanParameter(name = "data") String data) {
        return VerintSyncClient.postCSIChat(domainId, fileName, data).toString();
    }

    @MBeanOperation(description = "post scorecards statistic", impactType = MBeanOperation.ImpactType.ACTION)
    public static String postCSIEmail(@MBeanParameter(name = "domainId") long domainId,
                                      @MBeanParameter(name = "fileName") String fileName,
                                      @MBeanParameter(name = "data") String data) {
        return VerintSyncClient.postCSIEmail(domainId, fileName, data).toString();
    }

    @MBeanOperation(description = "getVerintProxyCache", impactType = MBeanOperation.ImpactType.INFO)
    public String getVerintProxyCache() {
        return VerintSyncClient.getVerintProxyClient().getVerintProxyCache().toString();
    }

    @MBeanOperation(description = "resetVerintProxyCache", impactType = MBeanOperation.ImpactType.ACTION)
    public void resetVerintProxyCache() {
        VerintSyncClient.getVerintProxyClient().resetVerintProxyCache();
    }
    
    // getProxies and refreshProxies differ only in which proxy client method they call for the
    // domain; both return the toString form of its result.
    @MBeanOperation(description = "getProxies", impactType = MBeanOperation.ImpactType.INFO)
    public String getProxies(@MBeanParameter(name = "domainId") long domainId) {
        return VerintSyncClient.getVerintProxyClient().getProxies(domainId).toString();
    }

    @MBeanOperation(description = "refreshProxies", impactType = MBeanOperation.ImpactType.ACTION)
    public String refreshProxies(@MBeanParameter(name = "domainId") long domainId) {
        return VerintSyncClient.getVerintProxyClient().refreshProxies(domainId).toString();
    }

    @MBeanOperation(description = "delete from verint_spool where file like '%filePattern%' (% - any characters)", impactType = MBeanOperation.ImpactType.ACTION)
    public long eraseErrors(@MBeanParameter(name = "domainId") long domainId,
                            @MBeanParameter(name = "filePattern") String filePattern) {
        return VerintSpoolTableImpl.eraseErrors(domainId, filePattern);
    }

    @MBeanOperation(description = "select host,file,error from verint_spool where file like '%filePattern%' (% - any characters)", impactType = MBeanOperation.ImpactType.ACTION)
    public String getErrors(@MBeanParameter(name = "domainId") long domainId,
                            @MBeanParameter(name = "filePattern") String filePattern) {
        return VerintSpoolTableImpl.getErrors(domainId, filePattern);
    }

    @MBeanOperation(description = "select count(id) from verint_spool where domain_host = thisDomainHost", impactType = MBeanOperation.ImpactType.INFO)
    public long getErrorCountThisDomainHost() throws NamingException {
        return VerintSpoolTableImpl.getErrorCountPerDomainHost(PropUtil.getThisHostName());
    }

    @MBeanOperation(description = "Status", impactType = MBeanOperation.ImpactType.INFO)
    public String status(@MBeanParameter(name = "domainId", description = "also known as domain.id or domain_fk") long domainId) {
        return VerintSyncClient.status(domainId).toJSONString();
    }

    @MBeanOperation(description = "The same as status, but pretty formatted.", impactType = MBeanOperation.ImpactType.INFO)
    public String statusHumanReadable() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(new JsonParser().parse(VerintSyncClient.status().toJSONString()));
    }

    @MBeanOperation(description = "Status", impactType = MBeanOperation.ImpactType.INFO)
    public String status() {
        return VerintSyncClient.status().toJSONString();
    }
}
