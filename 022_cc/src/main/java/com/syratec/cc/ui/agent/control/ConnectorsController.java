/*
 * Lists and runs the connectors an agent may start by hand for a call or preview task. Listing
 * fetches the campaign's connector ids from the agent session and keeps the session's connectors
 * in that set whose flags carry no trigger bit. The result goes to the listener on the Swing
 * thread. Running a connector builds a ConnectorEvent from the task's CAV values, CRM record and
 * worksheet answers, and then requests the campaign worksheet. After that it passes a ManualItem
 * wrapping the connector to the handler. The session queries and the handler calls share one
 * daemon worker thread, so they run one at a time, in the order submitted.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.cav.SystemCAVAccessor;
import com.syratec.cc.connectors.ConnectorEvent;
import com.syratec.cc.connectors.ConnectorEventContext;
import com.syratec.cc.connectors.ConnectorEventHandler;
import com.syratec.cc.connectors.ConnectorExecutorData;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.Worksheet;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.ui.agent.model.AgentConnection;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskInfo;
import com.syratec.cc.ui.agent.model.TaskInfo;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.SecureValue;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

/**
 * The connectors the agent starts by hand. They are the connectors of the task's campaign that
 * answer to no call event (no trigger bit: the server runs those); running one fills its URL and
 * form with the task's call variables and opens it (or posts it) through the event handler.
 */
public class ConnectorsController {

    private static final Logger LOG = new Logger(ConnectorsController.class);

    /** The flag bits of the call events connectors can answer to (see ConnectorEvent). */
    private static final int[] TRIGGER_BITS = {22, 23, 24, 30, 31, 48, 49};
    /**
     * The event of a start by the agent. No connector flag uses this bit; the connector is given
     * to the handler with it set, so the handler runs it.
     */
    static final int MANUAL_EVENT = 63;

    private final AgentConnection connection;
    private final ConnectorEventHandler handler;
    /**
     * One daemon thread keeps slow server calls and connector runs off the Swing thread and queues
     * them behind one another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Connectors");
        thread.setDaemon(true);
        return thread;
    });

    public ConnectorsController(AgentConnection connection, ConnectorEventHandler handler) {
        this.connection = connection;
        this.handler = handler;
    }

    /**
     * The overloads only fix which task kinds are accepted; both take the same TaskInfo path.
     */
    public void requestManualConnectors(CallTaskInfo taskInfo, RequestListener<Collection<AgentConnectorValue>> listener) {
        requestConnectors(taskInfo, listener);
    }

    public void requestManualConnectors(PreviewTaskInfo taskInfo, RequestListener<Collection<AgentConnectorValue>> listener) {
        requestConnectors(taskInfo, listener);
    }

    public void processManualConnector(AgentConnectorValue connector, CallTask task) {
        CallAttachedData.Worksheet worksheet = task.getWorksheetToSave();
        // Call tasks pass the answers of the worksheet being saved, if any; preview tasks pass
        // none.
        process(connector, task, worksheet == null ? null : worksheet.getAnswers());
    }

    public void processManualConnector(AgentConnectorValue connector, PreviewTask task) {
        process(connector, task, null);
    }

    /** Whether the connector answers to no call event, so only the agent starts it. */
    static boolean isManual(long flags) {
        // Any single trigger bit makes the connector event-driven. For example, flags with only
        // bit 22 set give false, and flags of 0 give true.
        for (int bit : TRIGGER_BITS) {
            if (FlagsUtil.isSet(flags, bit)) {
                return false;
            }
        }
        return true;
    }

    private void requestConnectors(final TaskInfo taskInfo, final RequestListener<Collection<AgentConnectorValue>> listener) {
        // Read on the calling thread before queuing. A null task or campaign gives an empty
        // result, not a failure.
        final Long campaignId = taskInfo == null ? null : taskInfo.getCampaignId();
        executor.execute(new Runnable() {
            public void run() {
                final Collection<AgentConnectorValue> result = new ArrayList<AgentConnectorValue>();
                try {
                    if (campaignId != null) {
                        Collection<Long> ids = connection.getAgentSession().getConnectorsForCampaign(campaignId);
                        // A null id list from the server is treated as empty; the set makes the
                        // per-connector membership test cheap.
                        Set<Long> campaignIds = ids == null ? Collections.<Long>emptySet() : new HashSet<Long>(ids);
                        // With no ids, the full connector list is not fetched at all.
                        if (!campaignIds.isEmpty()) {
                            for (AgentConnectorValue connector : connection.getAgentSession().getConnectors()) {
                                // Both must hold: the connector is linked to this campaign and has
                                // no trigger bit. The campaign's event-driven connectors are left
                                // out.
                                if (campaignIds.contains(connector.getId()) && isManual(connector.getFlags())) {
                                    result.add(connector);
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    LOG.error("Cannot load the connectors of campaign " + campaignId, e);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A RemoteException maps to REMOTE and anything else to GENERAL;
                            // either way the listener is called on the Swing thread.
                            listener.failed(e instanceof RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
                        }
                    });
                    // Returning here means a failed request never also reports done.
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // done always receives a list, possibly empty, never null.
                        listener.done(result);
                    }
                });
            }
        });
    }

    private void process(final AgentConnectorValue connector, AgentTask task, Map<Long, String> answers) {
        // A task without CAV values gets an empty map, so the accessor is never given null.
        Map<Long, SecureValue> cavs = task.getCallAttachedVariables();
        // Read once, so the accessor in the event and the context built later use the same number
        // format.
        final PhoneUtils.NumberFormat numberFormat = ((AgentInfo) connection.getPersonalInfo()).getPhoneNumberFormat();
        final ConnectorEvent event = new ConnectorEvent(MANUAL_EVENT,
                new SystemCAVAccessor(cavs == null ? Collections.<Long, SecureValue>emptyMap() : cavs,
                        connection.getObjectsCache().getCavs(), numberFormat),
                task.getCRMRecord(), answers);
        // The worksheet loads asynchronously, and running waits for it. A failed load still runs
        // the connector, with a null worksheet.
        connection.getCampaignManager().requestWorksheet(task.getTaskInfo().getCampaignId(),
                new RequestListener<Collection<PDQuestionValue>>() {
                    public void done(Collection<PDQuestionValue> questions) {
                        // The questions are copied into a new list for the Worksheet; a null
                        // result gives a null worksheet.
                        run(connector, event, numberFormat, questions == null ? null : new Worksheet(new ArrayList<PDQuestionValue>(questions)));
                    }

                    public void failed(ErrorCause cause, Throwable details) {
                        run(connector, event, numberFormat, null);
                    }
                });
    }

    /** Runs the connector with the worksheet of the task's campaign (null when it could not be loaded). */
    private void run(final AgentConnectorValue connector, final ConnectorEvent event, final PhoneUtils.NumberFormat numberFormat,
                     final Worksheet worksheet) {
        // getCavs builds its list at each call, so it reflects the cache at the moment the handler
        // asks.
        final ConnectorEventContext context = new ConnectorEventContext() {
            /** The call variables the desktop knows (as AgentCAVValue), in the form the handler takes. */
            public Collection<CAVFullValue> getCavs() {
                Collection<CAVFullValue> result = new ArrayList<CAVFullValue>();
                for (AgentCAVValue cav : connection.getObjectsCache().getCavs().getValues()) {
                    // Only the id, name, system id, type and group are filled in here; the two
                    // remaining value slots are null and the boolean is false.
                    CAVFullValue full = new CAVFullValue(cav.getId(), cav.getName(), cav.getSystemId(), null,
                            cav.getType(), null, false, cav.getCavGroup());
                    // The secure mark is set separately because the constructor call above does
                    // not carry it.
                    full.setSecure(cav.isSecure());
                    result.add(full);
                }
                return result;
            }

            public Worksheet getWorksheet() {
                return worksheet;
            }

            public PhoneUtils.NumberFormat getNumberFormat() {
                return numberFormat;
            }
        };
        // Runs on the same worker as the connector queries, so it waits behind any pending
        // request.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    handler.processConnectors(Collections.singletonList(new ManualItem(connector)), context, event);
                } catch (RuntimeException e) {
                    LOG.error("Connector " + connector.getName() + " failed", e);
                }
            }
        });
    }

    /** A connector as the handler takes it, answering to the agent's start. */
    private static final class ManualItem implements ConnectorExecutorData.ConnectorItem {
        private final AgentConnectorValue connector;

        ManualItem(AgentConnectorValue connector) {
            this.connector = connector;
        }

        public Long getId() {
            return connector.getId();
        }

        public String getName() {
            return connector.getName();
        }

        public long getFlags() {
            // Worked out at each call from the wrapped connector, adding MANUAL_EVENT to the
            // connector's own bits while the stored connector value keeps its flags unchanged.
            return FlagsUtil.set(connector.getFlags(), MANUAL_EVENT);
        }

        public String getUrl() {
            return connector.getUrl();
        }

        public String getPostQuery() {
            return connector.getPostQuery();
        }

        public String getStartingConnectorMessage() {
            return connector.getStartingConnectorMessage();
        }

        public Collection<Long> getPDDispositions() {
            // The handler's PD dispositions are the connector's dispositions, passed on as they
            // are.
            return connector.getDispositions();
        }
    }
}
