/*
 * Generates account statements for each finished billing period and periodically debits running
 * call charges, for the domains that the high-availability framework assigns to this instance, and
 * exposes both jobs as schedules and JMX operations. setCsiCallback adds a domain id to
 * servicedDomains when a domain turns ACTIVE, and removeCsiCallback removes it. Each stored Long
 * is also the lock that statement runs, balance runs and removal take on that domain.
 * runStatements continues from each account's last stored statement, sums call charges by call
 * type and location through SQL, adds recurring agent charges, discounts and admin credits and
 * debits, and stores one statement per period. runBalances sums call-log amounts since the
 * account's last balance timestamp and debits the account. Three boolean switches come from system
 * properties at initialization and can be changed over JMX; while the main switch is off, both
 * batch runs return at once.
 */
package com.syratec.inf.acct;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.AccountValue;
import com.syratec.inf.acct.interfaces.AcctLog;
import com.syratec.inf.acct.interfaces.AcctLogEntryValue;
import com.syratec.inf.acct.interfaces.AcctStmtEntryValue;
import com.syratec.inf.acct.interfaces.AcctStmtValue;
import com.syratec.inf.acct.interfaces.BillingPeriodValue;
import com.syratec.inf.acct.interfaces.Locations;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.FlagsUtil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * Declares the class as an HA-aware service in the billing role that depends on EJB, Persistence
 * and HAManager, and registers it as an MBean under OBJECT_NAME so the attributes and operations
 * below can be reached over JMX.
 */
@VccService(name=ReconcileService.SERVICE_NAME, roles="billing", dependsOn={"EJB", "Persistence", "HAManager"}, haAware=true)
@MBean(description="Reconcile Service.", objectName=ReconcileService.OBJECT_NAME)
public class ReconcileService implements SetCsiCallback, RemoveCsiCallback {

    // SERVICE NAME
    public static final String SERVICE_NAME = "Reconcile";

    // OBJECT NAME
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;

    // Each property name is read once in initializeService through PropUtil with a default of
    // false; after that only the JMX setters change the matching field.
    private static final String RECONCILE_SERVICE_CONTROL_VARIABLE_NAME = "five9.service.reconcile.enabled";
    private static final String USE_REP_CONNECTION_FOR_BALANCE = "five9.service.reconcile.useRepConnForBalance";
    private static final String USE_REP_CONNECTION_FOR_STATEMENTS = "five9.service.reconcile.useRepConnForStatements";

    // Container-injected logger, used by every method including the HA callbacks.
    @Inject
    private Logger log;

    // Used only by the HA callbacks, to refuse domain assignment unless this service is STARTING
    // or STARTED.
    @Inject
    private VccServiceManager vccServiceManager;


    // for local use only
    // in any non-local case, use the getter
    private boolean serviceEnabled;

    // When true, sumAmtForTime (the balance path) reads from the report customer connection
    // instead of the regular customer connection.
    private boolean useRepConnForBalance;

    // When true, sumAmtByCallType (the statement path) reads from the report customer connection
    // instead of the regular one.
    private boolean useRepConnForStatements;

    @MBeanAttribute(description="Is service enabled")
    public boolean getReconcileServiceEnabled() {
        return serviceEnabled;
    }

    @MBeanAttribute
    public void setReconcileServiceEnabled(boolean flgEnabled) {
        // Assigns and warns only on a real change, so setting the same value again logs nothing.
        if (serviceEnabled != flgEnabled) {
            serviceEnabled = flgEnabled;
            log.warn("ReconcileService is " + (flgEnabled?"enabled":"disabled") + " using JMX console!");
        }

    }

    @MBeanAttribute(description="Use report server connection for balance update")
    public boolean getUseRepConnForBalance() {
        return useRepConnForBalance;
    }

    @MBeanAttribute
    public void setUseRepConnForBalance(boolean flgEnabled) {
        // As with the enable flag, only a change is applied and logged; sumAmtForTime picks up the
        // new value on its next call.
        if (useRepConnForBalance != flgEnabled) {
            useRepConnForBalance = flgEnabled;
            log.warn("Report connection will" + (flgEnabled?"":" not") + " be used for balance update.");
        }

    }

    @MBeanAttribute(description="Use report server connection for statements generation")
    public boolean getUseRepConnForStatements() {
        return useRepConnForStatements;
    }

    @MBeanAttribute
    public void setUseRepConnForStatements(boolean flgEnabled) {
        // Only a change is applied and logged; it takes effect on the next sumAmtByCallType call,
        // including calls later in a statement run already in progress.
        if (useRepConnForStatements != flgEnabled) {
            useRepConnForStatements = flgEnabled;
            log.warn("Report connection will" + (flgEnabled?"":" not") + " be used for statements generation.");
        }

    }


    // Reconciliation service is Multi Instance and serves
    // specific domains
    private final ConcurrentHashMap<Long, Long> servicedDomains = new ConcurrentHashMap<Long, Long>(3000);


    // Filled at the start of runStatements and set back to null at its end; addRealtimeCharges
    // reads it to name locations, so it must only run inside a statement run. runStatements is
    // synchronized, so only one run uses it at a time.
    private Locations locationsMap = null; // will be set for duration of run

    // dayOffset is ignored. The method is synchronized on the service instance, as are runBalances
    // and runBalanceInternal, so a statement run never overlaps a balance run in this instance.
    @MBeanOperation(description="Run statements generation",
            impactType=MBeanOperation.ImpactType.ACTION)
    public synchronized String runStatements( @MBeanParameter(name="dayOffset",
            description="obsolete parameter, will be ignored") int dayOffset) {

        // With the service disabled, the method returns the message without reading or writing any
        // account data.
        if (!serviceEnabled) {
            String msg = "Skipping runStatements() execution since ReconcileService is not enabled by system environment variable " +
                    RECONCILE_SERVICE_CONTROL_VARIABLE_NAME + "=true, temporary may be enabled using JMX attribute reconcileServiceEnabled";
            log.warn(msg);
            return msg;
        }

        // for duration of this thread,  save a local copy of all
        // locations
        locationsMap = new Locations();

        // Start time is kept only to report the run's duration in the final message.
        Date startTime = new Date();
        Date endTime = null;

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        // Percent label formatter with 0 to 1 fraction digits and no trailing separator. For
        // example, a discount of 0.025 is shown as 2.5, and 0.03 is shown as 3.
        NumberFormat percf = NumberFormat.getInstance();
        percf.setMinimumFractionDigits(0);
        percf.setMaximumFractionDigits(1);
        if (percf instanceof DecimalFormat) {
            DecimalFormat df2 = (DecimalFormat) percf;
            df2.setDecimalSeparatorAlwaysShown(false);
        }

        log.info("run statements started on "+startTime);

        // The outer try catches failures outside the per-domain handler, so the run still clears
        // locationsMap and reports its duration.
        try { // to catch serious setup exceptions

            // The label lets the inner while loop leave a domain with continue domains once it has
            // no more periods to bill.
            domains:
            for (Long domainRef : servicedDomains.values()) {

                // Locks on the Long stored in servicedDomains. removeCsiCallback and
                // runBalanceInternal take the same object, so a domain cannot be removed or
                // re-balanced while its statements are being generated. Iteration over a
                // ConcurrentHashMap is weakly consistent, so domains added or removed during the
                // run may or may not be visited.
                synchronized (domainRef) {

                    // Any Throwable for this domain is logged and the run moves on to the next
                    // domain; statements committed in earlier passes of the while loop stay
                    // stored.
                    try {

                        DomainLocal domain = null;
                        try {
                            // A missing domain becomes an AccountException, which the per-domain
                            // catch logs.
                            domain = LocalHomes.getDomainHome(true).findByPrimaryKey(domainRef);
                        } catch (ObjectNotFoundException e) {
                            throw new AccountException("Missing domain with id "+domainRef);
                        }
                        PartitionLocal part = domain.getPartition();

                        // A partition without an account is skipped. This plain continue targets
                        // the for loop, because the while loop has not started yet.
                        AccountLocal acct = part.getAccount();
                        if (acct == null) {
                            log.warn("skipping partition without account "+part.getName());
                            continue;
                        }

                        log.debug("start statement generation for "+part);
                        // The account value, agent count and discount are read once per domain and
                        // reused for every period generated in the while loop below.
                        AccountValue av = acct.getAccountValue();

                        int numAgents = acct.getExtents().getNumAgents();
                        double agentDiscount = acct.getExtents().getAgentDiscount();

                        Calendar openedOn = Calendar.getInstance();
                        openedOn.setTimeInMillis(av.getOpened());

                        // generate statements until the last finished billing period is covered
                        while (true) {

                            // -1.0 is a sentinel meaning that no starting balance has been found
                            // yet; the check after the branches relies on it.
                            double prevEndingBalance = -1.0;
                            Date prevPeriodEnd = null;

                            // was a previous statement generated for this account?
                            Long prevStmtId = null;
                            AcctStmtValue prevStmt = null;

                            // Only the first id returned is used as the previous statement, so the
                            // order of findAcctStmtIds decides which statement the next period
                            // continues from.
                            Collection<Long> prevStmts = CollectionDecorator.genericsCast(acct.findAcctStmtIds());
                            if (prevStmts.size() == 0) {
                                log.debug("no previous statements found, using zero as starting balance");
                                // no previous statements, starting balance is zero
                                // =>  and previous period end is the day before
                                // the account was opened - this allows us to go
                                // through the standard code that calculates
                                // partial month charges etc
                                Calendar opened = Calendar.getInstance();
                                // Worked example: an account opened on the 10th gets a previous
                                // period end on the 9th at the same time of day, so the first
                                // period starts at the opening date.
                                opened.setTimeInMillis(av.getOpened());
                                opened.add(Calendar.DATE, -1);
                                prevPeriodEnd = opened.getTime();
                                prevEndingBalance = 0.0;

                            } else {

                                Iterator<Long> j = prevStmts.iterator();
                                if (j.hasNext()) {
                                    prevStmtId = j.next();
                                    log.debug("found previous statement id "+prevStmtId);
                                }
                                if (prevStmtId != null) {
                                    log.debug("looking up statement id "+prevStmtId);
                                    // A statement id without a stored statement aborts this domain
                                    // through the per-domain catch.
                                    prevStmt = acct.findAcctStmtByStmtId(prevStmtId);
                                    if (prevStmt == null)
                                        throw new ObjectNotFoundException("Could not find previous statement entry "+prevStmtId);
                                    log.debug("previous statement "+prevStmt);
                                    // The new statement starts from the stored ending balance and
                                    // period end, which chains each statement onto the previous
                                    // one.
                                    prevEndingBalance = prevStmt.getEndingBalance();
                                    prevPeriodEnd = new Date(prevStmt.getPeriodEnd());
                                }
                            }

                            // Reached when the collection was non-empty but yielded no id.
                            if (prevEndingBalance == -1.0)
                                throw new AccountException("Could not determine previous ending balance for account "+av.getId());

                            // Derives the next billing period from the previous period end and the
                            // account's bill day, passing no explicit end date.
                            BillingPeriodValue bpv = new BillingPeriodValue(
                                    prevPeriodEnd,
                                    null,
                                    av.getBillDay());

                            // should not generate statements for disabled partitions
                            // generate partial statements for the period the partition was active
                            long partFlags = part.getFlags();

                            // A disabled partition with no disable time gets no statement at all.
                            // One with a disable time gets a period cut at that time when the
                            // computed period would end after it.
                            if ( FlagsUtil.isSet(partFlags, 0) ) { // disabled property

                                if ( part.getDisabledAt() == null ) {
                                    log.debug("Skipping disabled partition with undefined disable date: " + part.getName() );
                                    // Leaves the while loop and moves on to the next domain.
                                    continue domains;
                                }

                                Date disabledAt = new Date(part.getDisabledAt().longValue());
                                // Only a period that ends after the disable time is rebuilt with
                                // disabledAt as its end; earlier periods are billed normally.
                                if (bpv.getPeriodEnd().getTime().after(disabledAt)) {
                                    // generate partial statement for last period
                                    bpv = new BillingPeriodValue(prevPeriodEnd, disabledAt, av.getBillDay());
                                    log.debug("Generating partial statement for disabled partition");
                                }

                            }

                            log.debug("billing period "+bpv);
                            // An invalid period means no further finished period exists. This is
                            // the normal way the while loop ends for a domain, and the message
                            // depends on whether any statement existed before.
                            if (! bpv.isValid()) {
                                if (prevStmt==null)
                                    log.info(part.getName()+" - first billing period is not yet finished");
                                else
                                    log.info(part.getName()+" - statement already exists for last bill period");
                                log.debug("done statement generation for "+part);
                                continue domains;
                            }

                            log.debug("account summary: "+av);
                            log.debug("account opened: "+df.format(new Date(av.getOpened())));
                            log.debug("reference time: "+df.format(bpv.getReferenceTime().getTime()));
                            log.debug("period start: "+df.format(bpv.getPeriodStart().getTime()));
                            log.debug("period end: "+df.format(bpv.getPeriodEnd().getTime()));
                            log.debug("actual period end: "+df.format(bpv.getActualPeriodEnd().getTime()));
                            log.debug("total days: "+bpv.getTotalDays());
                            log.debug("actual days: "+bpv.getActualDays());
                            log.debug("skipped days: "+bpv.getSkippedDays());
                            log.debug("statement id: "+df.format(bpv.getStmtId().getTime()));
                            // Skipped days are logged at info level so that unbilled gaps show up
                            // without debug logging.
                            if (bpv.getSkippedDays() > 0) {
                                log.info(part.getName()+" WARNING: "+bpv.getSkippedDays()+" days were skipped unbilled!");
                            }
                            log.debug("previous ending balance: "+prevEndingBalance);

                            log.debug("starting generation of statement for "+df.format(bpv.getStmtId().getTime()));

                            AcctStmtValue newStmt = new AcctStmtValue();
                            newStmt.setNum(av.getNum());
                            // The statement id is the millisecond value of the period's
                            // statement-id date.
                            newStmt.setStmtId(bpv.getStmtId().getTime().getTime());
                            newStmt.setContact(av.getContact());
                            newStmt.setPeriodStart(bpv.getPeriodStart().getTime().getTime());
                            newStmt.setPeriodEnd(bpv.getPeriodEnd().getTime().getTime());
                            // The starting balance is the previous ending balance, or 0.0 for a
                            // first statement.
                            newStmt.setStartingBalance(prevEndingBalance);

                            double recurringCharges = 0.0;
                            double totalCredits = 0.0;
                            double totalDebits = 0.0;

                            log.debug("prepared to add statement "+newStmt+" to account");

                            log.debug("computing real-time line items:");

                            // The sum uses the period start and end in milliseconds and the
                            // useRepConnForStatements connection choice. A FinderException here
                            // aborts only this domain.
                            Collection<AmountForCallTypeItem> callCharges =
                                sumAmtByCallType(acct.getId(),
                                    bpv.getPeriodStart().getTimeInMillis(),
                                    bpv.getPeriodEnd().getTimeInMillis());

                            // Adds the call-charge line items to newStmt and returns the
                            // call-charge total rounded to cents.
                            double realtimeCharges = addRealtimeCharges(newStmt, callCharges);

                            log.debug("computing recurring charges:");

                            AcctStmtEntryValue agentChargeLineItem = new AcctStmtEntryValue();

                            // For a partial month the unit cost is prorated and rounded to cents.
                            // Example: a cost of 100.0 with 10 actual days of 30 gives 33.333…,
                            // which rounds to 33.33.
                            double agentUnitCost = acct.getProfile().getAgentUnitCost();
                            if (bpv.isFullMonth()) {
                                agentChargeLineItem.setCategory("Agent recurring");
                                agentChargeLineItem.setUnitCost(agentUnitCost);
                            } else {
                                agentChargeLineItem.setCategory("Agent recurring (" +
                                        bpv.getActualDays() + " days of " + bpv.getTotalDays() + ")");
                                agentUnitCost = (agentUnitCost * bpv.getActualDays() / bpv.getTotalDays());
                                agentUnitCost = round100(agentUnitCost);
                                agentChargeLineItem.setUnitCost(agentUnitCost);
                            }

                            // The recurring charge is unit cost times agents. Example: 33.33 × 5
                            // agents = 166.65.
                            agentChargeLineItem.setUnits(numAgents);
                            newStmt.addAcctStmtCharge(agentChargeLineItem);
                            recurringCharges += agentChargeLineItem.getUnitCost() * agentChargeLineItem.getUnits();

                            // add agent discount line item to the agent charges line item
                            // discount fraction stored as 0.025 for 2.5%
                            if (agentDiscount != 0.0) {
                                // The discount is rounded to three decimals and applied to the
                                // possibly prorated unit cost, as a negative cost per agent.
                                // Example: 33.33 × 0.025 = 0.83325, which rounds to 0.83, giving
                                // −0.83 × 5 = −4.15, labelled "Agent discount (2.5%)".
                                double discount = round1000(agentDiscount);
                                double unitCost = -round100(agentUnitCost * discount);
                                int units = numAgents;

                                AcctStmtEntryValue discountLineItem = new AcctStmtEntryValue();
                                discountLineItem.setCategory("Agent discount (" + percf.format(discount*100.0) + "%)");
                                discountLineItem.setUnitCost(unitCost);
                                discountLineItem.setUnits(units);
                                newStmt.addAcctStmtCharge(discountLineItem);
                                recurringCharges += discountLineItem.getUnitCost() *
                                        discountLineItem.getUnits();
                            }

                            log.debug("computed recurring charges for month to be "+recurringCharges);

                            // process account log entries
                            AcctLog adminLog = acct.getAcctLogForCategory("Admin", true);
                            // Admin log entries are selected for the same billing period object
                            // that the charges were computed for.
                            Collection<AcctLogEntryValue> acctEntries = CollectionDecorator
                                    .genericsCast(adminLog.findEntriesForBillingPeriod(bpv));

                            // A null or empty collection adds no credits, debits or log entries.
                            if (acctEntries != null && acctEntries.size() > 0) {

                                for (AcctLogEntryValue alev : acctEntries) {
                                    log.debug("accounting for log entry "+alev);
                                    // Actions other than credit and debit add nothing to the
                                    // totals, but the entry is still attached to the statement
                                    // below.
                                    switch (alev.getAction()) {
                                    case 1: // credit
                                        totalCredits += alev.getAmount();
                                        break;
                                    case 2: // debit
                                        totalDebits += alev.getAmount();
                                        break;
                                    }
                                    newStmt.addAcctLogEntry(alev);
                                }

                            }

                            log.debug("total credits: "+totalCredits);
                            log.debug("total debits: "+totalDebits);

                            // Credits and debits do not count in the period total. The ending
                            // balance is previous + realtime + recurring + debits − credits.
                            // Example: 200 + 50.25 + 162.50 + 10 − 25 = 397.75.
                            newStmt.setPeriodTotal(realtimeCharges + recurringCharges);
                            newStmt.setEndingBalance(prevEndingBalance +
                                    realtimeCharges + recurringCharges +
                                    totalDebits - totalCredits);

                            // for high detail debugging only
                            log.debug("stmt: "+newStmt.toString());

                            Collection<AcctStmtEntryValue> entries = CollectionDecorator
                                    .genericsCast(newStmt.getAddedAcctStmtCharges());
                            for (AcctStmtEntryValue entry : entries)
                                log.debug("....: "+entry.toString());

                            // The statement is stored inside a joinable transaction. If
                            // addAcctStmt throws, commit is skipped but end still runs, and the
                            // exception aborts this domain.
                            Transaction tx = TransactionUtils.beginJoinableTransaction();
                            try {

                                acct.addAcctStmt(newStmt);
                                tx.commit();
                                log.debug("accounting statement tx committed for "+part);
                            } finally {
                                tx.end();
                            }

                            // After storing, the loop runs again and looks up the previous
                            // statement from scratch, so one statement is produced per pass until
                            // the period is no longer valid.
                            log.info("statement "+df.format(bpv.getStmtId().getTime())+" generated for "+part.getName());

                        } // while statements to generate

                    } catch (Throwable e) {
                        // Logs with the stack trace; the run continues with the next domain.
                        log.error("*** RECONCILE EXCEPTION FOR PARTITION ***", e);
                    }

                } // synchronized (domainRef)
            } // for all serviced domains

        } catch (Throwable e) {  // serious failure
            // A failure outside any single domain ends the loop, but the code after this still
            // runs.
            log.error("*** RECONCILE EXCEPTION ***", e);
        }

        // locationsMap is cleared whether or not the run failed, so stale locations are not kept
        // between runs.
        endTime = new Date();
        locationsMap = null;

        // The duration is in whole seconds, because of integer division; for example, 2500 ms is
        // reported as 2s.
        String msg = "statement generation finished on "+endTime+", took "+((endTime.getTime() - startTime.getTime())/1000)+"s";
        log.warn(msg);
        return msg;
    }

    // Scheduled once a day from a 04:00 start time; the argument is ignored by the overload it
    // calls.
    @VccSchedule(startDate="2002-01-01 04:00:00", period=1, unit=TimeUnit.DAYS)
    @MBeanOperation(description="Run statements generation",
            impactType=MBeanOperation.ImpactType.ACTION)
    public void runStatements() {
      log.info("runStatements");
      runStatements(0);
    }


    // Convenience form that sums call-log amounts over the period's start and end in milliseconds.
    public double sumAmtForPeriod(long accountId, BillingPeriodValue bpv) throws FinderException {
        return sumAmtForTime(accountId, bpv.getPeriodStart().getTimeInMillis(), bpv.getPeriodEnd().getTimeInMillis());
    }

    // Picks the customer database from the account and the connection type from
    // useRepConnForBalance. Any exception is logged and turned into a FinderException. The
    // connection is closed in finally on both paths, including after the return inside the try.
    public double sumAmtForTime(long accountId, long startTime, long endTime) throws FinderException {

        java.sql.Connection conn = null;
        try {
            DBInfo dbinfo =  DBInfo.getByAccountId(accountId);

            if (useRepConnForBalance) {
                conn = DBCon.getRepCustomerConnection(dbinfo);
            } else {
                conn = DBCon.getCustomerConnection(dbinfo);
            }

            return sumAmtForTime(conn, accountId, startTime, endTime);
        } catch (Exception e) {
            log.error("exception finding call log amount", e);
        } finally {
            SqlUtil.close(conn);
        }

        // Reached only when the try block threw, because the success path returns from inside it.
        throw new FinderException("Could not find call log amount (system may be under maintenance).");
    }

    // Runs the CDRUtil billing-amount query on a connection the caller owns and closes. It reads
    // the first column of the first row, and returns 0.0 when there is no row.
    private double sumAmtForTime(java.sql.Connection conn, long accountId, long startTime, long endTime)
            throws Exception {

        double sumAmt = 0.0;
        Statement stmt = null;

        try {

            stmt = conn.createStatement();

            log.debug("summing cost between "+startTime+" and "+endTime);
            ResultSet rs = stmt.executeQuery(CDRUtil.getBillingAmountSql(accountId, startTime, endTime));

            if (rs.next()) {
                int i = 1;
                sumAmt = rs.getDouble(i++);
            }
            // Closing the statement also closes its ResultSet. The close in finally covers the
            // path where executeQuery or getDouble throws.
            stmt.close();

        } finally {
            SqlUtil.close(stmt);
        }

        return sumAmt;
    }

    // Lazily built map from call-type code to line-item label; it is filled once, on the first
    // addRealtimeCharges call, inside a synchronized statement run. Subtotal lines follow HashMap
    // iteration order, not the order of the put calls.
    private HashMap<Integer, String> callTypesMap = null;
    private void initTypeMaps() {
        if (callTypesMap==null) {
            callTypesMap = new HashMap<Integer, String>();
            callTypesMap.put(2, "*  Inbound");
            callTypesMap.put(1, "*  Outbound");
            callTypesMap.put(5, "*  Autodial");
            callTypesMap.put(4, "*  Agent");
        }
    }

    // Holds either one row of the by-call-type query or a running subtotal. Only amount_sum and
    // units_sum are summed; unit_cost is always derived from them.
    public static class AmountForCallTypeItem {
        public int call_type = 0;
        public int locationId = 0;
        public double amount_sum = 0.0;
        public double units_sum = 0.0;
        public double unit_cost = 0.0;
        public AmountForCallTypeItem(){ }
        /**
         * Average cost per unit, or 0.0 when there are no units, so an empty subtotal never
         * divides by zero. Example: 12.50 over 250 units gives 0.05.
         */
        public void updateUnitCost() {
            unit_cost = (units_sum > 0 ? amount_sum / units_sum : 0.0);
        }
        /**
         * Merges amounts and units and recomputes a weighted average; call_type and locationId are
         * left unchanged. Example: 10 per 100 units plus 5 per 25 units gives 15 over 125 units,
         * or 0.12.
         */
        public void add(AmountForCallTypeItem item) {
            amount_sum += item.amount_sum;
            units_sum += item.units_sum;
            updateUnitCost();
        }
    }

    // Returns one item per result row for the account and time range, and an empty list when no
    // row matches. Any failure is logged and rethrown as FinderException. The statement and
    // connection are closed in finally.
    public Collection<AmountForCallTypeItem> sumAmtByCallType(long accountId, long startTime, long endTime) throws FinderException {

        Collection<AmountForCallTypeItem> results = new ArrayList<AmountForCallTypeItem>(5);
        DBInfo dbinfo =  null;
        java.sql.Connection conn = null;
        Statement stmt = null;

        try {
            dbinfo =  DBInfo.getByAccountId(accountId);

            if (useRepConnForStatements) {
                conn = DBCon.getRepCustomerConnection(dbinfo);
            } else {
                conn = DBCon.getCustomerConnection(dbinfo);
            }

            stmt = conn.createStatement();

            log.debug("summing costs by call types between " + startTime + " and " + endTime);
            ResultSet rs = stmt.executeQuery(CDRUtil.getBillingAmountByCallTypesSql(accountId, startTime, endTime));

            while (rs.next()) {
                int i = 1;
                AmountForCallTypeItem row = new AmountForCallTypeItem();
                // Result columns are read by position: call type, location id, amount sum, units
                // sum. Changing the SQL's column order would shift these fields.
                row.call_type = rs.getInt(i++);
                row.locationId = rs.getInt(i++);
                row.amount_sum = rs.getDouble(i++);
                row.units_sum = rs.getDouble(i++);
                row.updateUnitCost();
                results.add(row);
            }

            stmt.close();

        } catch (Exception e) {
            log.error("exception finding call log amount", e);
            throw new FinderException("Could not find call log amount (system may be under maintenance).");
        } finally {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }

        return results;
    }


    // returns total of realtime entries
    // also updates stmt
    private double addRealtimeCharges(AcctStmtValue newStmt, Collection<AmountForCallTypeItem> callCharges) {

        // Builds three levels of line items: one "Call charges" grand total, one subtotal per
        // mapped call type, and under each subtotal one line per location row of that type. Rows
        // whose call type is not in callTypesMap appear in no line and are not in the returned
        // total.
        initTypeMaps();
        ArrayList<AmountForCallTypeItem> subTotals = new ArrayList<AmountForCallTypeItem>();
        AmountForCallTypeItem grandTotal = new AmountForCallTypeItem();

        for (Integer cur_call_type : callTypesMap.keySet()) {
            AmountForCallTypeItem callTypeSubtotal = new AmountForCallTypeItem();
            callTypeSubtotal.call_type = cur_call_type.intValue();

            for (AmountForCallTypeItem item: callCharges) {
                if (item.call_type == cur_call_type)
                {
                  callTypeSubtotal.add(item);
                  grandTotal.add(item);
                }
            }

            // A subtotal is added even when no rows matched, so each mapped call type gets a line,
            // with zero units and a unit cost of 0.
            subTotals.add(callTypeSubtotal);

        }

        AcctStmtEntryValue callChargeLineItem = new AcctStmtEntryValue();
        callChargeLineItem.setCategory("Call charges");
        // Unit cost is rounded to four decimals and units to two. Example: a total of 15.00 over
        // 125 units is shown as 0.12 × 125.00.
        callChargeLineItem.setUnitCost(round10000(grandTotal.unit_cost));
        callChargeLineItem.setUnits(round100(grandTotal.units_sum));
        newStmt.addAcctStmtCharge(callChargeLineItem);

        log.debug("computed call charges for month to be "+callChargeLineItem+" (realtime charges = "+grandTotal.amount_sum+")");

        for (AmountForCallTypeItem subtotal : subTotals)
        {
            callChargeLineItem = new AcctStmtEntryValue();
            callChargeLineItem.setCategory(callTypesMap.get(subtotal.call_type));
            callChargeLineItem.setUnitCost(round10000(subtotal.unit_cost));
            callChargeLineItem.setUnits(round100(subtotal.units_sum));
            newStmt.addAcctStmtCharge(callChargeLineItem);

            for (AmountForCallTypeItem charge : callCharges)
            {
                if (charge.call_type == subtotal.call_type)
                {
                    callChargeLineItem = new AcctStmtEntryValue();
                    // The location name comes from the Locations snapshot taken at the start of
                    // runStatements.
                    String locationName ="* * *  " + locationsMap.getName(charge.locationId);
                    callChargeLineItem.setCategory(locationName);
                    callChargeLineItem.setUnitCost(round10000(charge.unit_cost));
                    callChargeLineItem.setUnits(round100(charge.units_sum));
                    newStmt.addAcctStmtCharge(callChargeLineItem);
                    log.debug(">> "+callTypesMap.get(charge.call_type)+" "+locationName+" : "+callChargeLineItem+" (realtime charges = "+grandTotal.amount_sum+")");
                }
            }
        }
        // The returned total is the rounded amount sum, not unit cost × units. Example: 10.00 over
        // 3 units shows 3.3333 × 3 on the line but returns 10.0.
        return round100(grandTotal.amount_sum);
    }

    // Math.round rounds halves upward. For example, 33.3333 becomes 33.33, and −0.005 becomes
    // −0.0.
    private static double round100(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
    // Three-decimal rounding, used for the discount fraction so 0.0249999 becomes 0.025.
    private static double round1000(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }
    // Four-decimal rounding, used for call-charge unit costs.
    private static double round10000(double value) {
        return Math.round(value * 10000.0) / 10000.0;
    }

    // Result of one partition's balance pass. updated is set only after the sum and debit step
    // completes, and amount holds the sum, replaced by acct.debit's return value when debit is
    // called.
    public static class RunBalanceEvent implements Serializable {

        Long    partID = null;
        boolean updated = false;
        double  amount = 0.0;

        RunBalanceEvent(long partID) { this.partID = new Long(partID); }

        /**
         * Uses the default locale, with 2 to 4 fraction digits and the separator always shown. For
         * example, 12.5 is shown as 12.50, and 1.23456 as 1.2346.
         */
        public String getAmountString() {
            NumberFormat dcf = NumberFormat.getInstance();
            dcf.setMinimumFractionDigits(2);
            dcf.setMaximumFractionDigits(4);
            if (dcf instanceof DecimalFormat) {
                DecimalFormat df2 = (DecimalFormat)dcf;
                df2.setDecimalSeparatorAlwaysShown(true);
            }
            return dcf.format(amount);
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer(32);
            sb.append("{partID=");
            sb.append(partID);
            sb.append(",updated="); sb.append(updated);
            sb.append(",amount="); sb.append(getAmountString());
            sb.append("}");
            return sb.toString();
        }

    }


    /**
     *   Runs balance summation for a single partition.
     */
    @MBeanOperation(description="Run balance generation for partition",
            impactType=MBeanOperation.ImpactType.ACTION)
    public String runBalance( @MBeanParameter(name="partID", description="Partition ID") long partID,
                              @MBeanParameter(name="msOffset", description="Offset in milliseconds") int msOffset) {
        // Unlike runBalances, this JMX entry point does not check serviceEnabled; it still refuses
        // partitions whose domain this instance does not service.
        RunBalanceEvent rbe = runBalanceInternal(partID, msOffset);
        return rbe.toString();
    }

    private synchronized RunBalanceEvent runBalanceInternal(long partID, int msOffset) {
        RunBalanceEvent rbe = new RunBalanceEvent(partID);
        // This formatter is used only for the log line with the time window.
        SimpleDateFormat df = new SimpleDateFormat("MMM d',' yyyy h:mm:ss:S aa");
        // The id stands in as the name in messages until the partition has been loaded.
        String partName = String.valueOf(partID);
        try {
            /*
             *  GET PARTITION
             *  (and account if attached)
             */
            PartitionLocal part = null;
            try {
                part = LocalHomes.getPartitionHome(true).
                findByPrimaryKey(rbe.partID);
            } catch (ObjectNotFoundException e1) {
                throw new AccountException("Could not locate partition \"" + partID + "\" to perform balance reconcile.");
            }

            DomainLocal domain = part.getDomain();
            // Is service managing current domain for writing?
            Long domainRef = servicedDomains.get(domain.getPrimaryKey());
            if (domainRef == null) // no, not managing current domain
                throw new AccountException("Can't perform reconciliation for not serviced partition "+partID);

            // This is the same lock taken by runStatements and removeCsiCallback, so balance
            // updates never interleave with statement generation or removal of this domain.
            synchronized (domainRef) {  // sync with writing

                partName = part.getName();

                // should not perform balance processing for disabled partitions
                long partFlags = part.getFlags();
                // Returns with updated still false, so runBalances does not count disabled
                // partitions.
                if ( FlagsUtil.isSet(partFlags, 0) ) { // disabled property
                    log.debug("skipping disabled partition " + partName);
                    return rbe;
                }

                if (log.isTraceEnabled()) {
                    log.trace("run balance summation for " + partName + " (id=" + partID + ")");
                }

                AccountLocal acct = part.getAccount();
                if (acct == null)
                    throw new AccountException("No account for partition "+partName+" (id="+partID+"), skipping balance update.");

                /*
                *  RECONCILE BALANCE (sum call log charges)
                */
                long fromCallLogTimestamp = acct.getBalanceUpdatedTimestamp()+1;

                // The window ends 30 minutes before now, shifted by msOffset; for example, with
                // msOffset 0 at 12:00:00 it ends at 11:30:00. The start is one millisecond after
                // the stored balance timestamp, so the previous window's end is not counted twice.
                long toCallLogTimestamp = System.currentTimeMillis()+msOffset-30*60*1000;

                String fromCallLogString = df.format(new Date(fromCallLogTimestamp));
                String toCallLogString = df.format(new Date(toCallLogTimestamp));

                // A negative offset, or a balance updated less than 30 minutes ago, can make the
                // window empty; the exception is caught below and updated stays false.
                if (toCallLogTimestamp < fromCallLogTimestamp)
                    throw new AccountException("End time is before begin time (check offset)");

                // A start of 1 means the stored timestamp was 0, meaning no balance run has been
                // recorded for this account.
                if (fromCallLogTimestamp == 1)
                    log.info("reconciling balances first time for partition "+partName);

                long timedStart = System.currentTimeMillis();

                // Uses the balance connection choice from useRepConnForBalance; a FinderException
                // leaves updated false.
                rbe.amount = sumAmtForTime(acct.getId(), fromCallLogTimestamp, toCallLogTimestamp);
                log.info("calls for " + partName + " (id="+partID+") between " + fromCallLogString + " to " + toCallLogString + " = " + rbe.getAmountString()+", took "+(System.currentTimeMillis() - timedStart)+"ms");

                // A zero sum skips the debit call unless this is the first run; the event is still
                // marked updated afterwards.
                if (rbe.amount != 0.0 ||
                        fromCallLogTimestamp == 1) {
                    rbe.amount = acct.debit(rbe.amount, toCallLogTimestamp);
                }

                rbe.updated = true;

            } // sync with writing

        } catch (Throwable e) {
          // A full stack trace is logged only at trace level, and otherwise just the message. The
          // event is returned with updated false either way.
          if (log.isTraceEnabled()) {
              log.error("*** RUN BALANCE EXCEPTION ***", e);
          } else {
              log.error("*** RUN BALANCE EXCEPTION *** " + e.getMessage());
          }
        }

        return rbe;
    }



    /**
     *   Runs balance summation for all serviced partitions.
     */
    @MBeanOperation(description="Run balance generation for all partitions",
            impactType=MBeanOperation.ImpactType.ACTION)
    public synchronized String runBalances( @MBeanParameter(name="msOffset", description="Offset in milliseconds") int msOffset) {

        if (!serviceEnabled) {
            String msg = "Skipping runBalances() execution since ReconcileService is not enabled by system environment variable " +
                    RECONCILE_SERVICE_CONTROL_VARIABLE_NAME + "=true, temporary may be enabled using JMX attribute reconcileServiceEnabled";
            log.warn(msg);
            return msg;
        }

        // Same number format as RunBalanceEvent.getAmountString, used for the total in the
        // summary.
        NumberFormat dcf = NumberFormat.getInstance();
        dcf.setMinimumFractionDigits(2);
        dcf.setMaximumFractionDigits(4);
        if (dcf instanceof DecimalFormat) {
            DecimalFormat df2 = (DecimalFormat)dcf;
            df2.setDecimalSeparatorAlwaysShown(true);
        }

        try {

            long startTime = System.currentTimeMillis();
            int numUpdated = 0, total = 0;
            double masterAmount = 0.0;

            log.info("run balances started with offset "+msOffset);

            // total counts the domains serviced when the run starts; numUpdated counts only those
            // whose event came back updated.
            total = servicedDomains.size();

            for (Long domainRef : servicedDomains.values()) {

                DomainLocal domain = null;
                try {
                    // A missing domain throws out of the loop to the outer catch, which ends the
                    // run for all remaining domains.
                    domain = LocalHomes.getDomainHome(true).findByPrimaryKey(domainRef);
                } catch (Exception e) {
                    throw new AccountException("Missing domain with id "+domainRef);
                }
                PartitionLocal part = domain.getPartition();

                try {
                    // The domain lock is not taken here; runBalanceInternal checks the domain is
                    // still serviced and locks it itself.
                    RunBalanceEvent rbe = runBalanceInternal(part.getId(), msOffset);
                    if (rbe.updated) {
                        numUpdated++;
                        masterAmount += rbe.amount;
                    }
                } catch (Throwable e) {
                    log.error("*** EXCEPTION IN RUN BALANCES FOR " + part.getId() + " - " + part.getName() + " ***", e);
                }
            }   // for

            // The duration is in whole seconds, because of integer division.
            String msg = "ran balances for " + numUpdated + " / " + total +
                    " accounts (total amount = " + dcf.format(masterAmount) + "), took " +
                    (System.currentTimeMillis()-startTime)/1000 +"s";
            log.warn(msg);
            return msg;

        } catch (Throwable e) {
            // Returns the exception message in place of the summary.
            log.error("*** EXCEPTION IN RUN BALANCES ***", e);
            return "Exception while running balances: "+e.getMessage();
        }
    }

    // Scheduled every hour from a 05:30 start time, with no offset.
    @VccSchedule(startDate="2002-01-01 05:30:00", period=1, unit=TimeUnit.HOURS)
    @MBeanOperation(description="Run balance generation for all partitions",
            impactType=MBeanOperation.ImpactType.ACTION)
    public void runBalances() {
      log.info("runBalances");
      runBalances(0);
    }

    @MBeanOperation(description="Dumps serviced domains list",
            impactType=MBeanOperation.ImpactType.INFO)
    public String showServicedDomains(){
        // The map's toString lists each serviced domain id mapped to itself.
        return servicedDomains.toString();
    }


    // Aware of HaServices functionality
    @Override
    public void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor) {
        log.debug("HaState." +haState.name()+" requested for csi '"+csiDescriptor.csiName+"' (componentName='"+componentName+"', invocation="+invocation+").");
        try {
            // Domains are accepted or removed only while the service is STARTING or STARTED;
            // otherwise the catch answers ERR_FAILED_OPERATION.
            VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);
            if(status != VccServiceStatus.STARTING && status != VccServiceStatus.STARTED) {
                throw new Exception("Reconciliation service must be started to service domains.");
            }
            // The domain id is taken from the CSI name, and this id is the key used everywhere in
            // servicedDomains.
            long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
            switch (haState) {
                case ACTIVE:
                    // contains checks values; since each value equals its key, this tests whether
                    // the domain is already serviced. A repeated ACTIVE request is answered with
                    // ERR_EXIST.
                    if (!servicedDomains.contains(domainId)) {
                        log.debug("Adding domain " + csiDescriptor.csiName + " to the list of serviced domains");
                        // Boxed once and stored as both key and value, so every later get returns
                        // this same object to lock on.
                        Long domainRef = domainId;
                        // put domain reference for synchronization with writing
                        servicedDomains.put(domainRef, domainRef);
                        getAMFHandle().response(invocation, AisStatus.OK);
                    } else {
                        log.error(csiDescriptor.csiName + " is already serviced");
                        getAMFHandle().response(invocation, AisStatus.ERR_EXIST);
                    }
                    break;
                // These states change nothing in servicedDomains; they are answered as not
                // supported.
                case QUIESCED:
                case QUIESCING:
                case STANDBY:
                    log.debug("Unsupported HaState." +haState.name()+" has been requested (componentName= '"+componentName+"', invocation='"+invocation+"', csiName='"+csiDescriptor.csiName+"').");
                    getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;
                default:
                    log.error("Unknown HaState has been requested: "+haState.name()+"("+haState.getValue()+")");
                    getAMFHandle().response(invocation, AisStatus.ERR_NOT_SUPPORTED);
                    break;
            }
        } catch (Throwable e) {
            // Any failure is answered with ERR_FAILED_OPERATION. If even the response fails, the
            // failure is only logged.
            try {
                getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION);
            } catch (Exception ex) {
                log.error("Couldn't send response back to AMF.");
            }
            log.error("*** EXCEPTION setCsiCallback ***", e);
        }
    }

    @Override
    public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
        log.debug("removeCsiCallback requested for csi '"+csiName+"' (componentName='"+componentName+"', invocation="+invocation+").");
        try {
            VccServiceStatus status = vccServiceManager.getStatus(SERVICE_NAME);
            if(status != VccServiceStatus.STARTING && status != VccServiceStatus.STARTED) {
                throw new Exception("Reconciliation service must be started to service domains.");
            }
            long domainId = HaUtils.getDomainIdFromCsiName(csiName);
            // Removal happens under the domain lock, so it waits for a statement or balance pass
            // running on that domain to finish. The OK response is sent after the lock is
            // released.
            Long domainRef = servicedDomains.get(domainId);
            if (domainRef!=null) { // here we managing current domain
                // synchronize with possible reconciliation running on same domain
                synchronized (domainRef) {
                    log.debug("Removing domain " + csiName + " from the list of serviced domains");
                    servicedDomains.remove(domainId);
                }
                getAMFHandle().response(invocation, AisStatus.OK);
            } else {
                // An unknown domain is answered with ERR_EXIST and the map is left unchanged.
                log.error(csiName+" is not really serviced");
                getAMFHandle().response(invocation, AisStatus.ERR_EXIST);
            }
        } catch (Throwable e) {
            try {
                getAMFHandle().response(invocation, AisStatus.ERR_FAILED_OPERATION);
            } catch (Exception ex) {
                log.error("Couldn't send response back to AMF.");
            }
            log.error("*** EXCEPTION removeCsiCallback ***", e);
        }
    }

    // volatile lets the double-checked creation in getAMFHandle publish a fully built handle to
    // other threads; amfHandleMonitor guards that creation.
    protected volatile AmfHandle amfHandle = null;
    protected final Object amfHandleMonitor = new Object();

    // The first caller creates the handle and registers this object for both the set and remove
    // callbacks; later callers get the same handle without locking.
    private AmfHandle getAMFHandle() throws AisLibraryException {
        if (null == amfHandle) {
            synchronized (amfHandleMonitor) {
                if (null == amfHandle) {
                    AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
                    callbacks.setCsiCallback = this;
                    callbacks.removeCsiCallback = this;
                    amfHandle = HaServiceInitializer.initializeHandle(callbacks, null, OBJECT_NAME);
                }
            }
        }
        return amfHandle;
    }

    // Reads the three switches with a default of false, then registers the component through the
    // AMF handle. A failure is rethrown, so the container sees initialization fail.
    @PostConstruct
    private void initializeService() throws Exception {
        try {
            serviceEnabled = PropUtil.getSystemPropertyBoolean(RECONCILE_SERVICE_CONTROL_VARIABLE_NAME, false, log);
            useRepConnForBalance = PropUtil.getSystemPropertyBoolean(USE_REP_CONNECTION_FOR_BALANCE, false, log);
            useRepConnForStatements = PropUtil.getSystemPropertyBoolean(USE_REP_CONNECTION_FOR_STATEMENTS, false, log);

            getAMFHandle().getComponentRegistry().registerComponent();
        } catch (Exception e) {
            log.debug("Exception getting interface: " + e.getMessage());
            throw e;
        }
    }

    // Finalizes the AMF handle; if none was created yet, getAMFHandle creates one first. Errors
    // are only logged, so shutdown continues.
    @PreDestroy
    private void destroyService() {
        try {
            getAMFHandle().finalizeHandle();
        } catch (Exception e) {
            log.error("Cannot finalize AMF handle", e);
        }
    }
}
