/*
 * Exposes the recordings upload as a daily scheduled job and as management operations, each ending
 * in upload notifications for domains. The per-domain-host and per-domain operations find domains
 * through entity homes that initializeService looks up once. uploadingForDomain then walks each
 * domain's campaigns, and uploadRecordingsForCampaign sends one RowSet notification per campaign
 * plus one for the domain itself. The scheduled job and uploadRecordings instead ask the files
 * exchange service to reread its domains. The management operations report failures as returned
 * text rather than throwing them.
 */
package com.syratec.inf.recordings;

import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainHostLocalHome;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name= RecordingsUploadService.SERVICE_NAME,
        roles={"ftp", "replicator", "sum"},
        dependsOn={"EJB", "Persistence", "FilesExchange"})
@MBean(objectName= RecordingsUploadService.OBJECT_NAME,
        description="Upload service facilitates the upload of call recordings to customers ftp site.")
public class RecordingsUploadService {

    private static final String RCSID = "$Id$";
    public static final String SERVICE_NAME = "RecordingsUpload";
    public static final String OBJECT_NAME = "five9.inf:service=RecordingsUpload";
    @Inject
    private Logger log;

    @Inject
    private FilesExchangeService filesExchange;

    public static final String RECORDINGS = "recordings";

    private DomainLocalHome domainLH;
    private DomainHostLocalHome domainHostLH;

    // Stays empty when initializeService cannot read the host name. It is the fallback host for
    // uploadRecordingsForDomainHost and appears in the error log of uploadRecordings.
    private String thisDomainHostName = "";

    // Runs once per day (period 1, unit DAYS) counted from the given start time, and can also be
    // invoked by hand as a management operation.
    @VccSchedule(startDate="2002-01-01 21:17:00" , period = 1, unit = TimeUnit.DAYS)
    @MBeanOperation(description="Perform nightly upload of recordings to customer site.", impactType = MBeanOperation.ImpactType.ACTION )
    public void startScheduledUpload() {
        SimpleDateFormat dayOfUploadFmt = new SimpleDateFormat("M/d/yyyy");
        // The date is formatted only for the closing log line, with slashes swapped for
        // underscores, so an M/d/yyyy date appears as M_d_yyyy.
        String today = dayOfUploadFmt.format(new Date()).replace('/', '_');
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUpload::startScheduledUpload");
        }
        uploadRecordings();
        log.info("end of nightly recordings upload for " + today);
    }

    @MBeanOperation(description="Upload recordings for domains based on batch_ftp_host", impactType=MBeanOperation.ImpactType.ACTION)
    public void uploadRecordings() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::uploadRecordings");
        }
        try {
            // Any failure, Errors included, is logged against this host's name and swallowed, so
            // the caller never sees it.
            filesExchange.rereadDomains();
        }
        catch (Throwable e){
            log.error("Error while uploading recordings for " + thisDomainHostName +  ":\n", e);
        }
    }

    @MBeanOperation(description = "Upload recordings for domains residing in the given domainhost", impactType = MBeanOperation.ImpactType.ACTION)
    public String uploadRecordingsForDomainHost(@MBeanParameter(name = "domainHost", description = "DomainHost whose domains recordings should be uploaded") String domainHost) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::uploadRecordingsForDomainHost");
        }
        // Becomes the operation's result: empty on success or when no host matched, otherwise the
        // error text.
        StringBuffer buf = new StringBuffer();
        try {
            DomainHostLocal domainHostLocal = null;
            // A null or empty argument means the host this service runs on.
            if (domainHost == null || "".equals(domainHost)) {
                domainHostLocal = domainHostLH.findByName(thisDomainHostName);
            } else {
                domainHostLocal = domainHostLH.findByName(domainHost);
            }
            // When findByName returns null, nothing is uploaded and the empty string is returned.
            if (domainHostLocal != null) {
                // genericsCast gives the raw domains collection the element type that
                // uploadingForDomain expects.
                Collection<DomainLocal> domains = CollectionDecorator.genericsCast(domainHostLocal.getDomains());
                uploadingForDomain(domains);
            }
        } catch (Throwable e) {
            log.error("Error while uploading recordings for " +  domainHost +  ":\n" , e);
            buf.append("\nError while uploading recordings for " +  domainHost +  ":\n" + e);
        }
        return buf.toString();
    }

    @MBeanOperation(description = "Upload recordings for given domain", impactType = MBeanOperation.ImpactType.ACTION)
    public String uploadRecordingsForDomain(@MBeanParameter(name = "domainName", description = "DomainName whose recordings should be uploaded") String domainName) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::uploadRecordingsForDomain ");
        }
        StringBuffer buf = new StringBuffer();
        try {
            // An empty name short-circuits with a prompt string instead of a lookup.
            if (domainName != null && !"".equals(domainName)) {
                DomainLocal domainLocal = null;
                domainLocal = domainLH.findByName(domainName);
                // The single domain is wrapped in a list so it goes through the same loop as the
                // domains of a whole host.
                ArrayList<DomainLocal> domainList = new ArrayList<DomainLocal>();
                domainList.add(domainLocal);
                uploadingForDomain(domainList);
            } else {
                buf.append("Please enter a domain name");
            }
        } catch (Throwable e) {
            log.error("Error while uploading recordings for " + domainName + ":\n" , e);
            buf.append("\nError while uploading recordings for " + domainName + ":\n"  + e);
        }
        return buf.toString();
    }

    private void uploadingForDomain(Collection<DomainLocal> allDomains) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::uploadingForDomain");
        }
        // One try around the whole loop: a failure in any domain stops the remaining domains too,
        // and is logged and rethrown to the caller.
        try {
            for (DomainLocal domainLocal : allDomains) {
                CustomerInfo custInfo = domainLocal.getCustomerInfo();
                // Campaigns are found through the home for the customer's partition, keyed by
                // domain id.
                Collection<PDCampaignLocal> campaignCollection = PDCampaignUtil.getLocalHome(custInfo.getPartitionId()).findByDomainId(custInfo.getDomainId());
                for (PDCampaignLocal cpgLocal : campaignCollection) {
                    uploadRecordingsForCampaign(custInfo, cpgLocal, domainLocal);
                }
                // After the campaign notifications, a null campaign sends one extra domain-level
                // notification, so a domain with no campaigns still gets exactly one.
                uploadRecordingsForCampaign(custInfo, null, domainLocal);
            }
        } catch (Throwable e) {
            log.error("Error while uploading for domain", e);
            throw new RuntimeException(e);
        }
    }

    private void uploadRecordingsForCampaign(CustomerInfo custInfo, PDCampaignLocal campaignLocal, DomainLocal domainLocal) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::uploadRecordingsForCampaign " + domainLocal.getName() + "::" + (null != campaignLocal ? campaignLocal.getName() : "No Campaign") + "\n");
        }
        // The RowSet part is the only part marked as changed, for campaign and domain
        // notifications alike.
        EnumSet<FTDataPart.Part> changedPart = EnumSet.of(FTDataPart.Part.RowSet);
        if (campaignLocal != null) {
            // The third notifyUploader argument is null on both branches.
            FTNotification.notifyUploader(custInfo, FTDataPart.campaign(custInfo.getDomainId(), campaignLocal.getId(), changedPart), null);
        } else {
            FTNotification.notifyUploader(custInfo, FTDataPart.domain(custInfo.getDomainId(), changedPart), null);
        }
    }

    @PostConstruct
    private void initializeService() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting RecordingsUploadService::initializeMBean");
        }
        try {
            domainLH = LocalHomes.getDomainHome(false);
            domainHostLH = LocalHomes.getDomainHostHome(false);
            thisDomainHostName = PropUtil.getThisHostName();
            log.info("initializaation: thisDomainHostName = " + thisDomainHostName);
        }
        catch (Exception e) {
            log.error("Exception starting RecordingsUploadService: " ,e);
        }
    }

    @PreDestroy
    private void destroyService() {

    }
}
