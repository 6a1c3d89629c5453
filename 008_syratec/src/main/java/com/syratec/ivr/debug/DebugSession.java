/*
 * Links one IVR execution to one remote debug client. init stores the client's listener; until
 * then, updateCoreData and setStaticData send nothing. Each update is serialized to JSON and
 * delivered on the supplied executor, while static data goes out synchronously. close tells the
 * client, unless the far end already left, and then notifies and drops every lifecycle listener.
 */
package com.syratec.ivr.debug;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.debug.json.adapter.CursorAdapter;
import com.syratec.ivr.debug.json.adapter.QueryStateAdapter;
import com.syratec.ivr.debug.json.adapter.VariablesAdapter;
import com.syratec.ivr.modules.executors.state.QueryExecutorState;
import com.syratec.ivr.variables.Variables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugSession implements CoreDebugSession, ClientDebugSession {

    private static final Logger LOG = LoggerFactory.getLogger(DebugSession.class);

    private static Gson gson;

    static {
        GsonBuilder gb = new GsonBuilder();
        gson = gb
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .registerTypeAdapter(Variables.class, new VariablesAdapter())
                .registerTypeAdapter(QueryExecutorState.class, new QueryStateAdapter())
                .registerTypeAdapter(Cursor.class, new CursorAdapter())
                .setPrettyPrinting().create();
    }

    private String id;

    private ExecutorService executor;

    private UpdateDebugStateListener listener;

    private List<DebugLifeCycleListener> lifeCycleListeners = new CopyOnWriteArrayList<>();

    /**
     * Holds serialized FSM snapshots between the calling thread and the executor task that sends
     * them.
     */
    private ConcurrentLinkedQueue<String> dataToSend = new ConcurrentLinkedQueue<>();


    /**
     * The first lifecycle listener is fixed at construction; more can be added later through
     * addDebugLifeCycleListener.
     */
    public DebugSession(String id, ExecutorService executor, DebugLifeCycleListener lifeCycleListener) {
        this.id = id;
        this.executor = executor;
        this.lifeCycleListeners.add(lifeCycleListener);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void updateCoreData(IvrFSM ivrFSM) {
        if (listener != null) {
            String moduleName = ivrFSM.getExecutorState().getModuleName();

            String response;
            // Serializing here, on the caller's thread, captures the FSM as it is now rather than
            // when the task happens to run.
            dataToSend.add(gson.toJson(ivrFSM));

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each task takes the current head of the queue rather than its own
                        // payload, so snapshots leave in the order they were queued even if tasks
                        // start out of order.
                        listener.onStateUpdated(dataToSend.poll());
                        LOG.debug("{} ({}), state was sent", id, moduleName);
                    } catch (RemoteException re) {
                        LOG.warn("updateCoreData failed", re);
                        // A failed send ends the whole session with close(false), which also fires
                        // onEnd on the lifecycle listeners.
                        close(false);

                    }
                }
            });
            response = readUpdate();
            applyResponse(ivrFSM, response);
        }
    }

    @Override
    public String readUpdate() {
        return "";
    }



    @Override
    public void setStaticData(StaticSessionData data) {
        LOG.info("set static data session {},  data = {}", getId(), data);
        try {
            if (listener != null) {
                // Sent directly on the caller's thread. A RemoteException is only logged, and the
                // session stays open.
                listener.onStart(gson.toJson(data));
            }
        } catch (RemoteException e) {
            LOG.warn("setStaticData failed", e);
        }
    }

    private void applyResponse(IvrFSM ivrFSM, String response) {
    }

    @Override
    public void close(boolean farEndDisconnected) {
        LOG.info("close session {},  farEnd = {}", getId(), farEndDisconnected);
        try {
            // When the far end has already disconnected, the client is not contacted; only the
            // local listeners are told.
            if (!farEndDisconnected && listener != null) {
                listener.onEnd();
            }
        } catch (RemoteException e) {
            LOG.warn("updateCoreData failed", e);
        }
        this.lifeCycleListeners.forEach(lifeCycleListener -> lifeCycleListener.onEnd(id));
        // Clearing the list means a later close does not notify the lifecycle listeners a second
        // time.
        this.lifeCycleListeners.clear();

    }

    @Override
    public void updateDataByClient(String data) throws RemoteException {
    }

    @Override
    public void init(UpdateDebugStateListener listener) throws RemoteException {
        this.listener =  listener;
    }

    @Override
    public void addDebugLifeCycleListener(DebugLifeCycleListener lifeCycleListener) {
        this.lifeCycleListeners.add(lifeCycleListener);
    }

    @Override
    public String toString() {
        return "DebugSession(id=" + this.getId() + ")";
    }
}
