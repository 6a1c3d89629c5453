/*
 * Relays cross-data-center messages into the file storage service. After injection the instance
 * registers itself with the DCCom provider, and before destruction it unregisters. Incoming
 * messages are dispatched by type to domain syncs or to the service's NAS sync methods. Other
 * message types are ignored, and so are the sender's data center name and host name.
 */
package com.syratec.storage.impl;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.DomainsSyncMessage;
import com.syratec.inf.NASUpdateMessage;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(
        name = FileStorageDCComListener.SERVICE_NAME,
        roles = {"ftp", "replicator"},
        haAware = true,
        dependsOn = {"DCComRmq", "FileStorage"}
)
@MBean(
        objectName = FileStorageDCComListener.OBJECT_NAME,
        description = "Relay messages into FileStorageService methods if needed"
)
public class FileStorageDCComListener implements DCComMessageListener{

    private static final Logger LOG =Logger.getLogger(FileStorageDCComListener.class);

    public static final String SERVICE_NAME = "FileStorageDCComListener";
    public static final String OBJECT_NAME = "five9.storage:service=" + SERVICE_NAME;

    @Inject
    DCComProvider dccomProvider;
    @Inject
    FileStorageService fileStorageService;

    // Registering only after injection means the provider cannot reach this listener before
    // fileStorageService is set.
    @PostConstruct
    private void initializeService() throws Exception
    {
        LOG.info("initializeService() entering");
        dccomProvider.addListener(this);
    }

    @PreDestroy
    private void destroyService()
    {
        LOG.info("destroyService() entering");
        dccomProvider.removeListener(this);
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
       // The type checks run in order, so at most one handler runs for each message.
       if (message instanceof DomainUpdateMessage){
           onDomainUpdateMessage((DomainUpdateMessage)message);
       } else if (message instanceof DomainsSyncMessage) {
           onDomainsSyncMessage((DomainsSyncMessage)message);
       } else if (message instanceof NASUpdateMessage)
       {
            onNASUpdateMessage((NASUpdateMessage)message);
       }
    }

    // Syncs every listed domain in turn; an exception for one domain stops the domains after it.
    private void onDomainsSyncMessage(DomainsSyncMessage message) {
        for (Long domainId : message.getDomainIds()) {
            fileStorageService.getFileStorageManager(domainId).sync(true);
        }
    }

    private void onDomainUpdateMessage(DomainUpdateMessage domainUpdateMessage) {
      // Only a change to the NASes or GLOBAL attribute starts a sync; other domain updates are
      // ignored here.
      if ((domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.NASes)
              || domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.GLOBAL))
      ) {
          fileStorageService.getFileStorageManager(domainUpdateMessage.getDomainId()).sync(true);
      }
    }

    // The message content is never read: any NAS update calls both NAS sync methods, the plain NAS
    // values first and then the id-ordered list.
    private void onNASUpdateMessage(NASUpdateMessage domainUpdateMessage)
    {
        fileStorageService.syncNasValues();
        fileStorageService.syncNASValuesListOrderById();
    }




}
