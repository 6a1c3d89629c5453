/*
 * Default context that delegates to the MBeanUtils, TransactionUtils and EJBUtils instances
 * captured at construction. It builds a new thread factory, notifier, transport factory, router or
 * config object on every call.
 */
package com.syratec.dccom.impl.jgroups;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.jmx.MBeanUtils;

import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

public class DCComJGroupsServiceContextImpl implements DCComJGroupsServiceContext {
    private final MBeanUtils mbeanUtils;
    private final TransactionUtils transactionUtils;
    private final EJBUtils ejbUtils;

    @Inject
    public DCComJGroupsServiceContextImpl() {
        // The injectable no-argument constructor takes the shared utility instances; the
        // package-private constructor accepts any others.
        this(MBeanUtils.get(), TransactionUtils.get(), EJBUtils.get());
    }

    DCComJGroupsServiceContextImpl(MBeanUtils utils, TransactionUtils transactionUtils, EJBUtils ejbUtils) {
        mbeanUtils = utils;
        this.transactionUtils = transactionUtils;
        this.ejbUtils = ejbUtils;
    }

    @Override
    public F9ThreadFactory createThreadFactory() {
        // Each call returns a new factory named "DCComJGroups"; the service calls this once and
        // shares the result with its notifier and router.
        return F9ThreadFactoryFactory.newThreadFactory("DCComJGroups");
    }

    @Override
    public DCComNotifier createNotifier(F9ThreadFactory factory) {
        return new DCComNotifier(factory);
    }

    @Override
    public DCComFactoryVCCOnJGroups createDCComFactoryVCCOnJGroups() {
        // The transport factory is given this host's MBean server.
        return new DCComFactoryVCCOnJGroups(mbeanUtils.getMBeanServerThis());
    }

    @Override
    public DCComRouter createDCComRouter(AbstractDCComFactory factory, F9ThreadFactory threadFactory) {
        return new DCComRouter(factory, threadFactory);
    }

    @Override
    public Transaction getTransaction() {
        // The caller owns the returned transaction and must commit and close it, as the service
        // does with try-with-resources.
        return transactionUtils.beginJoinableTransactionThis();
    }

    @Override
    public HostLocal getThisHost() throws NamingException, FinderException {
        return ejbUtils.getThisHostThis(false);
    }

    @Override
    public VccConfig createVccConfig(final String conf) {
        return new VccConfig(conf);
    }
}
