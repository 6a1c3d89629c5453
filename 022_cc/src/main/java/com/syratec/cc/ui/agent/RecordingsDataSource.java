/*
 * Keeps a list of personal voicemail items rebuilt from the recordings manager, at construction
 * and whenever the manager reports a personal voicemail change. After each rebuild it runs every
 * registered Runnable that is still reachable.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.agent.model.RecordingsListenerAdapter;
import com.syratec.cc.ui.agent.model.RecordingsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class RecordingsDataSource extends BaseAgentTableDataSource<PersonalVoicemailItem> {
    private final Collection<WeakReference<Runnable>> listeners = new ArrayList<>();
    private final Collection<PersonalVoicemailItem> recordings = new ArrayList<>();

    public RecordingsDataSource(AgentCallback agentCallback) {
        super(agentCallback);

        agentCallback.getRecordingsManager().addListener(new RecordingsListenerAdapter() {
            public void personalVoicemailsChanged() {
                update();
            }
        });
        update();
    }

    /**
     * Only a weak reference is held, so the caller must keep the Runnable strongly reachable, or
     * it may be collected and silently dropped.
     */
    public void addListener(WeakReference<Runnable> listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live collection, which update clears and refills in place.
     */
    public Collection<PersonalVoicemailItem> getValues() {
        return recordings;
    }

    private void update() {
        recordings.clear();

        RecordingsManager manager = agentCallback.getRecordingsManager();
        for (VoicemailValue voicemail : manager.getPersonalVoicemails()) {
            recordings.add(new PersonalVoicemailItem(voicemail, manager));
        }

        notifyListeners();
    }

    /**
     * Cleared references are removed through the iterator during the loop.
     */
    private void notifyListeners() {
        for (Iterator<WeakReference<Runnable>> i = listeners.iterator(); i.hasNext(); ) {
            Runnable ref = i.next().get();
            if (ref != null) {
                ref.run();
            } else {
                i.remove();
            }
        }
    }
}
