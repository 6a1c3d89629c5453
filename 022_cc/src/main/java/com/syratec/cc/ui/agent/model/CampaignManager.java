/*
 * Wraps four agent-session queries (available campaigns, dispositions, script, worksheet) in
 * requests run through execute(), each answering its own RequestListener instead of notifying
 * manager listeners. A failing query is reported through failed() and yields null.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/** Asks the server about the agent's campaigns: which are available, their dispositions, scripts and worksheets. */
public class CampaignManager extends BaseManager<CampaignManager.Listener, ErrorListener> {

    /** Nothing is told about campaigns; the requests answer their own listeners. */
    public interface Listener {
    }

    CampaignManager(AgentConnection connection) {
        super(connection, CampaignManager.class.getName(), Listener.class, ErrorListener.class);
    }

    /**
     * Same wrapper as in CallbackManager: a RemoteException is reported as REMOTE, any other
     * exception as GENERAL, and null is returned.
     */
    private abstract class Request<T> extends BaseRequestCommand<T> {

        Request(String name, RequestListener<T> listener) {
            super(CampaignManager.this.log, name, listener);
        }

        @Override
        protected T doProcess() {
            try {
                return call();
            } catch (Exception e) {
                failed(e instanceof java.rmi.RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
                return null;
            }
        }

        abstract T call() throws Exception;
    }

    /** The campaigns the agent may make calls in now. */
    public void requestAvailableCampaigns(RequestListener<Collection<Long>> listener) {
        execute(new Request<Collection<Long>>("requestAvailableCampaigns", listener) {
            Collection<Long> call() throws Exception {
                // The session's collection goes to the listener as is, without copying.
                return getAgentSession().getAvailableCampaigns();
            }
        });
    }

    public void requestDispositionHolder(final Long campaignId, final int callTypeFilter,
                                         RequestListener<CampaignDispositionHolder> listener) {
        execute(new Request<CampaignDispositionHolder>("requestDispositionHolder", listener) {
            CampaignDispositionHolder call() throws Exception {
                // Pairs the server's disposition list for the campaign and call type filter with
                // the connection's cached disposition storage, so the holder resolves ids locally.
                return new CampaignDispositionHolder(getAgentSession().getDispositionsForCampaign(campaignId, callTypeFilter),
                        getConnection().getObjectsCache().getDispositions());
            }
        });
    }

    /**
     * Takes a primitive campaign id, unlike the other requests, so it cannot be null.
     */
    public void requestScript(final long campaignId, RequestListener<String> listener) {
        execute(new Request<String>("requestScript", listener) {
            String call() throws Exception {
                byte[] script = getAgentSession().getScriptForCampaign(campaignId);
                // The script bytes are decoded as UTF-8; a null script stays null rather than
                // becoming an empty string.
                return script == null ? null : new String(script, StandardCharsets.UTF_8);
            }
        });
    }

    public void requestWorksheet(final Long campaignId, RequestListener<Collection<PDQuestionValue>> listener) {
        execute(new Request<Collection<PDQuestionValue>>("requestWorksheet", listener) {
            Collection<PDQuestionValue> call() throws Exception {
                return getAgentSession().getWorksheetForCampaign(campaignId);
            }
        });
    }
}
