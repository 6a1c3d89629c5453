/*
 * Supplies everything DCComJGroupsService needs from its environment: thread factory, notifier,
 * transport factory, router, transaction, this host's entity and configuration. The service is
 * then built only over this interface.
 */
package com.syratec.dccom.impl.jgroups;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.VccConfig;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface DCComJGroupsServiceContext {
    F9ThreadFactory createThreadFactory();

    DCComNotifier createNotifier(F9ThreadFactory f9ThreadFactory);

    DCComFactoryVCCOnJGroups createDCComFactoryVCCOnJGroups();

    DCComRouter createDCComRouter(AbstractDCComFactory channelListener, F9ThreadFactory threadFactory);

    Transaction getTransaction();

    HostLocal getThisHost() throws NamingException, FinderException;
    VccConfig createVccConfig(String module);
}
