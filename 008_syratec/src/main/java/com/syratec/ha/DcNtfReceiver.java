/*
 * Dispatches messages from the data-center communication layer to background tasks on the executor
 * shared through HaContext. Generic messages are matched by runtime type. A domain sync refreshes
 * the view provider and queues one database sync per domain id. A DB update refreshes and then
 * runs nightSync. A migration event reaches the lifecycle manager only when it is SW_DB_UPDATED.
 * HA operation notifications from other hosts are looked up in the read-only replica, then in the
 * read-write database, and otherwise recreated locally; the result then goes to the database
 * watcher and the operation listener. Manager requests are answered to the sending host, and
 * replies and state requests are ignored.
 */
package com.syratec.ha;

import com.syratec.dccom.DCComProvider;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.interfaces.HAOperationWriteValue;
import com.syratec.ha.migration.HaLmProcessor;
import com.syratec.ha.migration.MigrDbDependentEventMsg;
import com.syratec.inf.DBUpdateMessage;
import com.syratec.inf.DomainsSyncMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BackupGroupKeyValue;
import com.syratec.inf.interfaces.DataCenterKeyValue;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.ProviderKeyValue;
import com.syratec.scc.gr.GrSccReplyMsg;
import com.syratec.util.LoggingRunnable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;

class DcNtfReceiver extends DcComMsgReceiver
{
    private HaContext m_context;
    private HaDatabaseWatcher m_databaseWatcher;
    private HaOperationListener m_opListener;
    private MgrRequestListener m_mgrRequestListener;
    private final Logger log = Logger.getLogger(DcNtfReceiver.class);
    /**
     * Per-instance counter starting at 0; each accepted HA notification takes the next value so
     * the log line written on receipt and the one written by its task can be matched, and the
     * atomic increment keeps ids distinct under concurrent calls.
     */
    private AtomicLong notificationIdFactory = new AtomicLong();
    /**
     * May be null; both refresh paths check it before use, so without a provider only the database
     * work runs.
     */
    private final DCComViewProvider dccomViewProvider;

    public DcNtfReceiver(HaContext context, HaDatabaseWatcher databaseWatcher, HaOperationListener opListener, MgrRequestListener mgrRequestListener, DCComViewProvider dccomViewProvider)
    {
        m_context = context;
        m_databaseWatcher = databaseWatcher;
        m_opListener = opListener;
        m_mgrRequestListener = mgrRequestListener;
        this.dccomViewProvider = dccomViewProvider;
    }

    /**
     * Messages of any other type fall through every branch and are dropped without a log entry.
     */
    @Override
    public void receive(String dataCenterName, String hostName, Serializable message)
    {
        if (message instanceof DomainsSyncMessage)
        {
            DomainsSyncMessage syncMessage = (DomainsSyncMessage) message;

            // The view refresh is queued as its own task, separate from the per-domain syncs
            // below, so the order between them depends on the executor.
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                @Override
                public void runLogged()
                {
                    setThreadName(m_context.getNextReqNumber() + ": dccom.refresh ");
                    setErrorLogMessage("Problem at dccom.refresh() ");

                    if (dccomViewProvider != null)
                    {
                        dccomViewProvider.refresh();
                    }
                }
            });

            // Each domain id gets its own task; an empty id list queues only the refresh.
            for (final long domainId : syncMessage.getDomainIds())
            {
                m_context.getExecutor().submit(new LoggingRunnable(log)
                {
                    public void runLogged()
                    {
                        setThreadName(m_context.getNextReqNumber() + ": Domain " + domainId + " sync ");
                        setErrorLogMessage("Problem during domain sync " + domainId);

                        log.infof("Requesting synchonization with DB of domain %d", domainId);
                        m_context.getMgrSiManager().syncDomainWithDB(domainId);
                    }
                });
            }
        }
        else if (message instanceof DBUpdateMessage)
        {
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                public void runLogged() throws Exception
                {
                    setThreadName(m_context.getNextReqNumber() + ": syncConfigurationWithDB on MgrSiManager");

                    // Within this single task the refresh finishes before nightSync starts.
                    if (dccomViewProvider != null)
                    {
                        dccomViewProvider.refresh();
                    }

                    m_context.getMgrSiManager().nightSync();
                }
            });
        }
        else if (message instanceof MigrDbDependentEventMsg)
        {
            m_context.getExecutor().submit(new LoggingRunnable(log)
            {
                public void runLogged() throws Exception
                {
                    setThreadName(m_context.getNextReqNumber() + ": handle SW_DB_UPDATED event");
                    // The instanceof check in receive guarantees this cast succeeds; the message
                    // is captured from the enclosing call.
                    final MigrDbDependentEventMsg msg = (MigrDbDependentEventMsg) message;

                    // Comparing from the constant side means a null event name gives false instead
                    // of throwing; every other event name is ignored.
                    if (HaLmProcessor.Event.SW_DB_UPDATED.name().equals(msg.getEventName()))
                    {
                        m_context.getHaLmManager().onRemoteEvent(msg.getDomainId(), HaLmProcessor.Event.SW_DB_UPDATED,
                                msg);
                    }
                }
            });
        }
    }

    @Override
    public void receiveSpecific(final HaOperationNtfMsg msg)
    {
        // if we receive from ourself then we should ignore it
        if (m_context.thisHostId.equals(msg.getHostId()))
        {
            // Skipping here also stops this host from processing its own rebroadcast sent further
            // down.
            return;
        }

        log.infof("Received HaOperation notification %s", msg);

        final long notificationId = notificationIdFactory.getAndIncrement();

        final HAOperationReadValue orig = msg.getOperation();

        log.infof("notificationId: " + notificationId);
        // A timestamp ahead of the local clock is only logged and the operation is still
        // processed; the long date format prints the day without the time.
        if (System.currentTimeMillis() < orig.getTimestampValue())
        {
            log.error("Time is out of sync, operation happened in future: "
                    + DateFormat.getDateInstance(DateFormat.LONG).format(new Date(orig.getTimestampValue())));
        }
        m_context.getExecutor().submit(new LoggingRunnable(log)
                {
                    @Override
                    public void runLogged() throws Exception
                    {
                        log.debugf("Received HaOperation is %s", ToStringBuilder.reflectionToString(orig));
                        log.infof("notificationId: " + notificationId);

                        // The lookup falls back in three stages: read-only replica, read-write
                        // database, then a new locally stored operation built from the received
                        // one.
                        HAOperationReadValue toProcess = null;
                        // Stays false unless a new row is stored, and only then is the operation
                        // rebroadcast to this data center.
                        boolean newOperationCreated = false;
                        try
                        {
                            // try to take operation from read only database
                            toProcess = LocalHomes.getHAOperationHome(false)
                                    .getHAOperationReadValueById(orig.getPrimaryKey());
                        }
                        catch (Exception retry)
                        {
                            // A failed read-only lookup is expected for remote operations; for
                            // local ones the replica may lag, which is why only the local case
                            // warns.
                            log.debug("Didn't find HA operation in read-only DB", retry);
                            // if we received local DC notification
                            if (Long.valueOf(m_context.thisDataCenterId).equals(msg.getDataCenterId()))
                            {
                                log.warn(
                                        "Received local data center HA operation notification, but could not find operation in read-only database replica: "
                                                + orig.getPrimaryKey());
                            }
                            // try to take operation from read-write database
                            try
                            {
                                toProcess = LocalHomes.getHAOperationHome(true)
                                        .getHAOperationReadValueById(orig.getPrimaryKey());
                            }
                            catch (Exception ex)
                            {
                                log.debug("Didn't find HA operation in read-write DB", ex);
                                // if we didn't find it in readwrite database
                                // let's create one operation
                                // (create caused by operation)
                                // mark that is was caused by operation received from DC
                                // do not import addition information from database of received dc
                                final HAOperationWriteValue newOp = new HAOperationWriteValue();
                                // The new operation keeps the received operation's id as its
                                // cause, which links the local copy back to the original.
                                newOp.setCauseOperationId(orig.getId());
                                newOp.setType(orig.getType());
                                // The reason records where the notification came from: with
                                // thisDataCenterId 3 and a message from data center 5 it is
                                // REMOTE_DC_NOTIFICATION; with a message from 3 it is
                                // LOCAL_DC_NOTIFICATION and an error is logged, since a local
                                // operation should already be in the read-write database.
                                if (!Long.valueOf(m_context.thisDataCenterId).equals(msg.getDataCenterId()))
                                {
                                    HaUtils.addReasonOperand(newOp, ReasonOperand.REMOTE_DC_NOTIFICATION);
                                }
                                else
                                {
                                    // did not find local dc operation in read-write database
                                    HaUtils.addReasonOperand(newOp, ReasonOperand.LOCAL_DC_NOTIFICATION);
                                    log.error(
                                            "Received local data center HA operation notification, but could not find operation in read-write database: "
                                                    + orig.getPrimaryKey());
                                }
                                // copy timeout operand
                                HaUtils.copyTimeoutOperand(orig, newOp);
                                // important part, copy resources
                                // otherwise we would create copy without any resources
                                for (HostKeyValue h : orig.getHosts())
                                {
                                    newOp.addHost(h);
                                }
                                for (ProviderKeyValue p : orig.getProviders())
                                {
                                    newOp.addProvider(p);
                                }
                                for (DataCenterKeyValue c : orig.getDataCenters())
                                {
                                    newOp.addDataCenter(c);
                                }
                                for (BackupGroupKeyValue bg : orig.getBackupGroups())
                                {
                                    newOp.addBackupGroup(bg);
                                }
                                for (DomainKeyValue d : orig.getSwitchedDomains())
                                {
                                    newOp.addSwitchedDomain(d);
                                }

                                // now store the caused operation; fall back to the received one on failure
                                try
                                {
                                    if (log.isDebugEnabled())
                                    {
                                        log.debug("Creating HA operation "
                                                + ToStringBuilder.reflectionToString(newOp));
                                    }
                                    // Stored through the read-write home, so the returned value
                                    // carries the new local id used in the debug line below.
                                    toProcess = LocalHomes.getHAOperationHome(true).newHAOperationByWriteValue(newOp);
                                    log.debug("Created HA operation id=" + toProcess.getId());
                                    newOperationCreated = true;
                                }
                                catch (Exception e)
                                {
                                    log.error("Failed to create caused operation " + newOp, e);
                                    // If storing fails, the received operation is processed as it
                                    // arrived and, with the flag false, is not rebroadcast.
                                    toProcess = orig;
                                    newOperationCreated = false;
                                }
                            }
                        }
                        // With nothing to process, the watcher, the broadcast and the listener are
                        // all skipped; otherwise the watcher is told before the listener starts
                        // the operation.
                        if (toProcess != null)
                        {
                            // start watching changes of domain/backup group/host/etc.
                            m_databaseWatcher.operationNotificationReceived(toProcess);

                            // notify all hosts of this data center about the newly created operation
                            if (newOperationCreated)
                            {
                                // The message names this host as sender, so if it comes back to
                                // this host the self check at the top of this method discards it.
                                HaOperationNtfMsg outMessage = new HaOperationNtfMsg(toProcess, m_context.thisHostId,
                                        m_context.thisDataCenterId);
                                if (log.isDebugEnabled())
                                {
                                    log.debug("Sending local DC notification " + outMessage);
                                }
                                // Sent to all hosts of this data center, with the send itself
                                // going through the executor.
                                HaUtils.sendDCComMessage(log, m_context.thisDataCenterName, DCComProvider.HOST_ALL,
                                        outMessage, m_context.getExecutor());
                            }

                            // start performing operation
                            m_opListener.haOperation(toProcess);
                        }
                    }
                });
    }

    @Override
    public void receiveSpecific(final SuSiHaStateMsg msg)
    {
        // Forwarded unchanged to the manager on the executor, so the receiving thread does not
        // wait for it.
        m_context.getExecutor().submit(new LoggingRunnable(log)
        {
            public void runLogged() throws Exception
            {
                m_context.getMgrSiManager().dataCenterNotification(msg);
            }
        });
    }

    @Override
    public void receiveSpecific(final MgrRequestMsg msg, final String hostName, final String dataCenterName)
    {
        // The level check avoids building the message string when info logging is off.
        if (log.isInfoEnabled())
        {
            log.info("Received MgrRequest message " + msg);
        }

        m_context.getExecutor().submit(new LoggingRunnable(log)
        {
            public void runLogged() throws Exception
            {
                MgrRequestValue request = msg.getRequest();
                // The listener computes the reply on the executor thread, and the reply is
                // addressed to the same data center and host that sent the request.
                MgrReplyMsg reply = m_mgrRequestListener.mgrRequest(request);
                HaUtils.sendDCComMessage(log, dataCenterName, hostName, reply, m_context.getExecutor());
            }
        });
    }

    /**
     * Replies are not consumed by this receiver.
     */
    @Override
    public void receiveSpecific(MgrReplyMsg msg)
    {
        //Nothing to do here
    }

    /**
     * Replies of this type are not consumed by this receiver.
     */
    @Override
    public void receiveSpecific(GrSccReplyMsg msg)
    {
        //Nothing to do here
    }

    /**
     * State requests are accepted and discarded here.
     */
    @Override
    public void receiveSpecific(SuSiHaStateReq suSiHaStateReq)
    {
        //Nothing to do here
    }
}
