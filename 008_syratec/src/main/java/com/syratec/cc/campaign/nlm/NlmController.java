/*
 * Per-domain NLM service environment that owns a DB executors wiper built on the given thread
 * factory and connection factory. init starts the wiper and destroy shuts it down, and both steps
 * are logged.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.db.DbConnectionFactory;
import com.syratec.cc.campaign.nlm.db.DbConnectionFactoryImpl;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiperImpl;
import com.syratec.concurrent.F9ThreadFactory;

import org.jboss.logging.Logger;

public class NlmController implements NlmServiceEnvironment {
    private final Logger log;
    private final F9ThreadFactory threadFactory;
    private final DbExecutorsWiperImpl dbExecutorsWiper;

    public static NlmController create(long domainId, F9ThreadFactory threadFactory) {
        // Uses the default DbConnectionFactoryImpl when the caller supplies none.
        return create(domainId, threadFactory, new DbConnectionFactoryImpl());
    }

    public static NlmController create(long domainId, F9ThreadFactory threadFactory, DbConnectionFactory dbConnectionFactory) {
        return new NlmController(domainId, threadFactory, dbConnectionFactory);
    }


    private NlmController(long domainId, F9ThreadFactory threadFactory, DbConnectionFactory dbConnectionFactory) {
        // The logger is keyed by the domain id, so each domain's controller logs separately.
        log = Logger.getLogger("NlmCtrl", String.valueOf(domainId));
        this.threadFactory = threadFactory;
        // The wiper shares this controller's thread factory and logger.
        dbExecutorsWiper = new DbExecutorsWiperImpl(this.threadFactory, log, dbConnectionFactory);
    }


    @Override
    public void init() {
        log.info("Init");

        dbExecutorsWiper.init();

        log.info("Inited");
    }

    @Override
    public void destroy() {
        log.info("Destroy");

        // Shutting down the wiper is the only teardown step here.
        dbExecutorsWiper.shutdown();

        log.info("Destroyed");
    }

    @Override
    public DbExecutorsWiper getDbExecutorsWiper() {
        return dbExecutorsWiper;
    }

}
