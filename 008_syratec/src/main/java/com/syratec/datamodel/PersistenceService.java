/*
 * Ties per-partition persistence units to high-availability assignments and also lets an operator
 * control them directly. At startup it registers itself for CSI set and remove callbacks on a new
 * AMF handle, registers the component, and subscribes to DCCom messages. An ACTIVE assignment
 * resolves the CSI name to a domain, then to the domain's partition, and creates that partition's
 * unit. A removal does the same lookup and destroys the unit. Each callback answers its invocation
 * through the shared handle. JMX operations show, create and destroy units by partition id, and a
 * datasource-created message deploys that one customer datasource.
 */
package com.syratec.datamodel;

import com.syratec.configuration.ConfigurationProvider;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;
import com.syratec.settings.DataSourceInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

@VccService(
        name = PersistenceService.SERVICE_NAME, roles = {
        "core",
        "telephony",
        "media",
        "encoder",
        "sum",
        "billing",
        "provider",
        "data-cleanup",
        "reporting",
        "ftp",
        "web",
        "tts",
        "telephony-asterisk",
        "replicator",
        "report-scheduler",
        "tzcorrector",
        "messaging",
        "singleton",
        "web-service",
        "web-sat",
        "dashboard",
        "ftp-chief",
        "freedom-dashboard",
        "ws-provider",
        "content-provider",
        "geo-importer"
}, haAware = true,
        dependsOn = {
                "EJB",
                "DCComRmq",
                "HAManager",
                "DomainDbUpdater" })
@MBean(objectName = PersistenceService.OBJECT_NAME, description = "Persistence Service.")
public class PersistenceService implements SetCsiCallback, RemoveCsiCallback, DCComMessageListener {

    public static final String SERVICE_NAME = "Persistence";

    // Serves both as the JMX object name and as the name given when the HA handle is initialized.
    public static final String OBJECT_NAME = "five9.inf:service=Persistence";

    @Inject
    private Logger log;

    @Inject
    ConfigurationProvider confProvider;

    @Inject
    private DCComProvider dccomProvider;

    // Set once in initializeService; every callback and respondError answer their invocation
    // through it.
    private AmfHandle amfHandle = null;

    @MBeanOperation(
            description = "Show persistence info",
            impactType = MBeanOperation.ImpactType.INFO)
    public String showPersistenceUnits() {
        return EntityUtils.showPersistenceUnits();
    }

    @MBeanOperation(
            description = "Create persistence unit",
            impactType = MBeanOperation.ImpactType.ACTION)
    public void createPersistenceUnit(@MBeanParameter(name = "partitionId", description = "Partition ID") Long partitionId) {
        // A null id is ignored, with no feedback to the JMX caller.
        if (partitionId != null) {
            EntityUtils.createUnit(partitionId, true);
        }
    }

    @MBeanOperation(
            description = "Close persistence unit",
            impactType = MBeanOperation.ImpactType.ACTION)
    public boolean destroyPersistenceUnit(@MBeanParameter(name = "partitionId", description = "Partition ID") Long partitionId) {
        // Returns false for a null id without touching any unit; otherwise the result comes
        // straight from EntityUtils.destroyUnit.
        if (partitionId != null) {
            return EntityUtils.destroyUnit(partitionId);
        }
        return false;
    }

    @PostConstruct
    private void initializeService() throws Exception {
        // The callbacks are filled in before the handle is built from them, and the component is
        // registered only afterwards, so the handle already knows where to deliver set and remove
        // requests.
        AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
        callbacks.setCsiCallback = this;
        callbacks.removeCsiCallback = this;
        amfHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
        amfHandle.getComponentRegistry().registerComponent();
        // The DCCom listener is added last; an exception in any step above leaves it unregistered.
        dccomProvider.addListener(this);
        log.info(SERVICE_NAME + " Service started");
    }

    @PreDestroy
    private void destroyService() {
        // Only the DCCom listener is removed here; the AMF handle and the component registration
        // are not touched.
        dccomProvider.removeListener(this);
        log.info(SERVICE_NAME + " Service stopped");
    }

    @Override
    public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
        try {
            // Only ACTIVE is handled; any other state is logged and answered with
            // ERR_INVALID_PARAM, while any exception on the ACTIVE path is answered with
            // ERR_FAILED_OPERATION by respondError.
            switch (haState) {
                case ACTIVE:
                    // create partition entities unit (true - initialize persistence unit)
                    Long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
                    PartitionLocal partLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
                    if (partLocal == null) {
                        // Throwing here instead of responding sends a domain with no partition to
                        // the catch block, so it is reported as ERR_FAILED_OPERATION.
                        throw new Exception("Domain " + domainId + " does not have reference to any partition");
                    } else {
                        Long partitionId = partLocal.getId();
                        log.info("Creating persistence unit Partition[" + partitionId + "]...");
                        EntityUtils.createUnit(partitionId, true);
                        // OK is sent only after createUnit returns; if createUnit throws, the
                        // catch block answers the invocation with a failure instead.
                        amfHandle.response(invocation, AisStatus.OK);
                    }
                    break;
                default:
                    log.error("Unsupported HA state " + haState + " for " + ToStringBuilder.reflectionToString(csiDescriptor));
                    amfHandle.response(invocation, AisStatus.ERR_INVALID_PARAM);
            }
        } catch (Exception e) {
            log.error("Exception when processing setCsiCallback for " + ToStringBuilder.reflectionToString(csiDescriptor), e);
            respondError(invocation);
        }
    }

    // Catches failures of the error response itself, so neither CSI callback throws out to its
    // caller; such failures are only logged.
    private void respondError(long invocation) {
        try {
            amfHandle.response(invocation, AisStatus.ERR_FAILED_OPERATION);
        } catch (Exception e) {
            log.error("Exception when sending error response for invocation " + invocation, e);
        }
    }

    @Override
    public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
        try {
            Long domainId = HaUtils.getDomainIdFromCsiName(csiName);

            // destroy partition entities unit
            PartitionLocal partLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
            if (partLocal == null) {
                throw new Exception("Domain " + domainId + " does not have reference to any partition");
            } else {
                Long partitionId = partLocal.getId();
                log.info("Destroying persistence unit Partition[" + partitionId + "]...");
                EntityUtils.destroyUnit(partitionId);
                amfHandle.response(invocation, AisStatus.OK);
            }

        } catch (Exception e) {
            log.error("Exception when processing removeCsiCallback for " + csiName, e);
            respondError(invocation);
        }
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // All other message types are ignored.
        if (message instanceof DatasourceCreatedMessage) {
            long datasourceId = ((DatasourceCreatedMessage) message).getDatasourceId();
            try {
                // A singleton id set limits lookup and deployment to the datasource named in the
                // message; errors in either step are logged and not rethrown.
                Collection<DataSourceInfo> l = confProvider.getCustomerDatasources(Collections.singleton(datasourceId));
                AppServerUtils.getInstance().deployCustomerDatasources(l, log);
            } catch (Exception e) {
                log.error("Exception when deploying customer datasource with id " + datasourceId, e);
            }
        }
    }
}
