/*
 * Binds the rule manager's storage hooks to a per-partition DialingRuleLocalHome, and scopes every
 * load, add, update and remove to one domain id. Once init has run, rule change events are
 * forwarded to an asynchronous notification controller. That controller is backed by a
 * single-thread executor named DialRlsNotifier, which shutdown stops.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.campaign.utils.AsyncStateNotificationController;
import com.syratec.cc.campaign.utils.AsyncStateNotificationControllerImpl;
import com.syratec.cc.interfaces.DialingRuleLocalHome;
import com.syratec.cc.interfaces.DialingRuleUtil;
import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.concurrent.F9ThreadFactory;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class DialingRulesManagerExt extends DialingRulesManagerImpl {

	private final Long domainId;
	private final DialingRuleLocalHome drLH;

	private final ExecutorService dialRlsNotifierExecutor;
	private final AsyncStateNotificationControllerImpl<DialingRuleChangedEvent> drChangedNotificationCntrl;

	@Override
	protected void removeDialingRule(DialingRuleValue drv) throws RemoveException {
		drLH.removeById(domainId, drv.getId());
	}

	@Override
	protected Collection<DialingRuleValue> loadDialingRules() throws FinderException {
		return drLH.findValuesByDomainId(domainId);
	}

	@Override
	protected void updateDialingRule(DialingRuleValue drv) throws FinderException {
		drLH.update(domainId, drv);
	}

	@Override
	protected void addDialingRule(DialingRuleValue drv) throws CreateException {
		// The store assigns the key, and it is written back so that later updates and removes of
		// this value can find it.
		drv.setId(drLH.create(domainId, drv).getPrimaryKey());
	}

	public DialingRulesManagerExt(Long partitionId, Long domainId, Logger logger, F9ThreadFactory threadFactory) {
		this.domainId = domainId;
		this.drLH = DialingRuleUtil.getLocalHome(partitionId);
		setLogger(logger);
		setSubCompName("DialRulesMgr");

		// A single thread runs the notification tasks one at a time, in the order they were
		// submitted.
		this.dialRlsNotifierExecutor = Executors.newSingleThreadExecutor(threadFactory.newThreadFactory("DialRlsNotifier"));
		this.drChangedNotificationCntrl = new AsyncStateNotificationControllerImpl<>(logger, dialRlsNotifierExecutor);
	}

	@Override
	public void init() throws Exception {
		super.init();

		// The listener is registered after super.init(), so events reach the controller only from
		// that point on.
		registryDialingRuleChangedEventListener(event -> drChangedNotificationCntrl.onStateChanged(event));
	}

    public AsyncStateNotificationController<DialingRuleChangedEvent> getNotificationController() {
        return drChangedNotificationCntrl;
    }

    /**
     * Tasks already queued still run, but the executor rejects any new ones.
     */
    public void shutdown() {
        dialRlsNotifierExecutor.shutdown();
    }
}
