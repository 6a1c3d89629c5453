/*
 * Provides a JMX operation, run as a service on web-sat hosts, that notifies each core host of
 * this provider that the language pack changed. It reads the core host names inside a transaction,
 * commits it, then sends one timestamped LanguagePackUpdatedMsg to each host through DCCom. Any
 * failure is caught and reported in the returned text instead of being thrown to the JMX caller.
 */
package com.syratec.i18n;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.VccServiceSupport;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

import org.jboss.logging.Logger;

@MBean(objectName = LocalizationNotifier.OBJECT_NAME, description = "JMX interface for sending localization related notifications.")
@VccService(name = LocalizationNotifier.SERVICE_NAME,
        roles = "web-sat",
        haAware = false,
        dependsOn = { "EJB", "DCComRmq" } )

public class LocalizationNotifier extends VccServiceSupport {

    public static final String SERVICE_NAME = "LocalizationNotifier";
    // Referenced by the MBean and VccService annotations above.
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dccomProvider;

    @MBeanOperation(description = "Sends notification about language pack update to all core hosts in current prcovider.",
            impactType = MBeanOperation.ImpactType.ACTION)
    public String languagePackUpdated() {
        log.info("languagePackUpdated");
        String result;
        // The transaction is closed by try-with-resources even when an exception escapes.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            // host lookup runs inside a transaction which is committed before the messages are sent
            String dcName = EJBUtils.getThisDataCenter(false).getName();
            Collection<HostLocal> hosts = CollectionDecorator.genericsCast(
                    LocalHomes.getHostHome(false).findByProviderIdAndRoleId(EJBUtils.getThisProviderId(),
                            HostRole.CORE.getDbPK()));
            ArrayList<String> hostNames = new ArrayList<>();
            for (HostLocal host : hosts) {
                hostNames.add(host.getName());
            }
            tx.commit();

            // One message, stamped with the send time, is reused for all hosts.
            LanguagePackUpdatedMsg msg = new LanguagePackUpdatedMsg(System.currentTimeMillis());
            for (String hostName : hostNames) {
                // A send that throws jumps to the catch block, so hosts later in the list are not
                // notified.
                dccomProvider.sendMessage(dcName, hostName, msg);
            }
            result = "Sent LanguagePackUpdatedMsg to " + hostNames.size() + " hosts.";
            log.info(result);
        } catch (Throwable e) {
            result = "Failed to notify about language pack update";
            log.error(result, e);
            result += ": " + e.getMessage();
        }
        return result;
    }

}
