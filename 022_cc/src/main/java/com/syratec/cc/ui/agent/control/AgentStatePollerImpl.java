/*
 * Polls agent states every five seconds while at least one listener is registered, keeps the
 * latest reply and notifies the registered listeners through the proxy after each reply. start and
 * stop add or remove a listener and switch the single Swing timer on or off. Each timer tick calls
 * update, which asks the task manager for states asynchronously; its callback replaces the stored
 * map before notifying. Readers fetch the latest map through get.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.common.selectaddress.AgentStatePoller;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;

import javax.swing.Timer;

class AgentStatePollerImpl implements AgentStatePoller {
    private static final Logger LOG = new Logger(AgentStatePollerImpl.class);
    private static final int PERIOD_MS = 5000;
    private final TaskManager taskManager;
    private final ListenersProxy<Runnable> listenersProxy = ListenersProxy.createSwingProxy(Runnable.class, LOG.getImpl());
    private Map<Long, Integer> states;
    private final Timer timer;
    private static AgentStatePollerImpl instance;

    /**
     * Lazily created single instance. The task manager given on the first call is kept, and the
     * argument of any later call is not used.
     */
    public static AgentStatePollerImpl getInstance(TaskManager taskManager) {
        if (instance == null) {
            instance = new AgentStatePollerImpl(taskManager);
        }
        return instance;
    }

    public void start(Runnable listener) {
        listenersProxy.addListener(listener);
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    public void stop(Runnable listener) {
        listenersProxy.removeListener(listener);
        // The timer stops only once the last listener is gone, so one caller stopping leaves
        // polling running for the others.
        if (listenersProxy.isEmpty()) {
            timer.stop();
        }
    }

    public Map<Long, Integer> get() {
        // Before the first reply this is an empty map. After that it is a read-only view of the
        // latest reply, which each poll replaces rather than merges.
        return states == null ? Collections.<Long, Integer> emptyMap() : Collections.unmodifiableMap(states);
    }

    private AgentStatePollerImpl(TaskManager taskManager) {
        LOG.entering("<init>");
        this.taskManager = taskManager;
        timer = new Timer(PERIOD_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        // A zero initial delay makes the first poll run as soon as start is called, rather than
        // five seconds later.
        timer.setInitialDelay(0);
    }

    private void update() {
        taskManager.getAgentStates(new RequestAdapter<Map<Long, Integer>>() {
            public void done(Map<Long, Integer> value) {
                states = value;
                listenersProxy.proxy().run();
            }
        });
    }
}
