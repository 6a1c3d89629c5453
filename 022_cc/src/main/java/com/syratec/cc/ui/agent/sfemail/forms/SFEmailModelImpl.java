/*
 * Holds the agent's session state: a login flag, the ids of new cases, the agent's own cases keyed
 * by id in insertion order, and one SFEmailThreadModel per opened case id. Each mutator updates
 * this state first and then notifies the registered listeners through listeners.laterProxy().
 * login resets everything through logout before loading the given cases. logout closes every open
 * thread before clearing them. Opening a case id that already has a thread closes the old thread
 * and replaces it.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.ui.LateredListenersProxy;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFEmailModelImpl implements SFEmailModel {

    private static final Logger LOG = new Logger(SFEmailModelImpl.class);

    private final LateredListenersProxy<SFEmailModelListener> listeners =
            LateredListenersProxy.create(SFEmailModelListener.class, LOG.getImpl());
    private boolean isLoggedIn;
    /**
     * A list, not a set, so duplicate ids are kept and each one counts in getNewCaseCount.
     */
    private final Collection<String> newCaseIds;
    /**
     * Keeps insertion order, so getMyCases lists cases in the order they were first added;
     * re-adding an id replaces the case but keeps its place.
     */
    private final Map<String, SFEmailCase> myCases;
    private final Map<String, SFEmailThreadModel> threadModels;

    public SFEmailModelImpl() {
        newCaseIds = new ArrayList<String>();
        myCases = new LinkedHashMap<String, SFEmailCase>();
        threadModels = new HashMap<String, SFEmailThreadModel>();
    }

    public void login(Collection<SFEmailCase> newCases, Collection<SFEmailCase> myCases) {
        LOG.entering("login", newCases, myCases);
        // Clears any earlier session first and closes its threads; when not logged in this is a
        // no-op, and the two setters below still clear the collections.
        logout();
        setNewCases(newCases);
        setMyCases(myCases);
        isLoggedIn = true;
        listeners.laterProxy().onLogin();
    }

    public void logout() {
        LOG.entering("logout");
        // A second logout in a row returns here, so it fires no second set of events.
        if (!isLoggedIn) return;
        setNewCases(null);
        setMyCases(null);
        // Every thread of the session gets closeCase before the map is emptied.
        for (SFEmailThreadModel threadModel : threadModels.values()) {
            threadModel.closeCase();
        }
        threadModels.clear();
        isLoggedIn = false;
        listeners.laterProxy().onLogout();
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void addListener(SFEmailModelListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(SFEmailModelListener listener) {
        listeners.removeListener(listener);
    }

    public int getNewCaseCount() {
        return newCaseIds.size();
    }

    public Collection<SFEmailCase> getMyCases() {
        // A read-only view over the map's values, so it reflects later changes.
        return Collections.unmodifiableCollection(myCases.values());
    }

    public SFEmailCase getCase(String caseId) {
        // Returns null for ids that are not among the agent's own cases, including the id used by
        // createNewCase, which is never added to myCases.
        return myCases.get(caseId);
    }

    public Collection<String> getNewCaseIds() {
        return Collections.unmodifiableCollection(newCaseIds);
    }

    public void excludeNewCases(Collection<String> casesToExclude) {
        LOG.entering("excludeNewCases", casesToExclude);
        // removeAll drops every occurrence: for example, ids [a, b, a] minus [a] leaves [b] and a
        // count of 1. The event fires even when nothing was removed.
        newCaseIds.removeAll(casesToExclude);
        listeners.laterProxy().onNewCaseCountChanged();
    }

    public void addNewCase(String newCaseId) {
        LOG.entering("addNewCase", newCaseId);
        newCaseIds.add(newCaseId);
        listeners.laterProxy().onNewCaseCountChanged();
    }

    public void addMyCase(SFEmailCase myCase) {
        LOG.entering("addMyCase", myCase);
        myCases.put(myCase.getId(), myCase);
        listeners.laterProxy().onMyCasesChanged();
    }

    public void createNewCase() {
        LOG.entering("createNewCase");
        SFEmailCase newCase = new SFEmailCase();
        // Every new case uses the same fixed id, so opening a second one closes and replaces the
        // first thread model.
        String caseid = "new ecase";
        newCase.setId(caseid);
        openCase(caseid, Collections.<SFEmailMessage>emptyList());
    }

    public void openCase(String caseId, Collection<SFEmailMessage> messages) {
        // messages must not be null, because its size is logged before anything else.
        LOG.entering("openCase", caseId, messages.size());
        SFEmailThreadModel threadModel = new SFEmailThreadModel(caseId, messages);
        // An existing thread for the same case id is closed and replaced.
        SFEmailThreadModel previous = threadModels.put(caseId, threadModel);
        if (previous != null) {
            previous.closeCase();
        }
        doOpenCase(threadModel);
    }

    /**
     * The given thread is opened again without being put into threadModels.
     */
    public void reopenCase(SFEmailThreadModel threadModel) {
        LOG.entering("reopenCase", threadModel.getCaseId());
        doOpenCase(threadModel);
    }

    public void completeCase(String caseId) {
        LOG.entering("completeCase", caseId);
        // The change event fires even when caseId was not among the agent's cases.
        myCases.remove(caseId);
        listeners.laterProxy().onMyCasesChanged();
        SFEmailThreadModel threadModel = threadModels.remove(caseId);
        if (threadModel != null) {
            threadModel.closeCase();
        }
    }

    public SFEmailThreadModel getThread(String caseId) {
        return threadModels.get(caseId);
    }

    private void setNewCases(Collection<SFEmailCase> newCases) {
        LOG.entering("setNewCases", newCases);
        newCaseIds.clear();
        if (newCases != null) {
            for (SFEmailCase newCase : newCases) {
                newCaseIds.add(newCase.getId());
            }
        }
        listeners.laterProxy().onNewCaseCountChanged();
    }

    private void setMyCases(Collection<SFEmailCase> myCases) {
        LOG.entering("setMyCases", myCases);
        this.myCases.clear();
        if (myCases != null) {
            for (SFEmailCase myCase : myCases) {
                this.myCases.put(myCase.getId(), myCase);
            }
        }
        listeners.laterProxy().onMyCasesChanged();
    }

    private void doOpenCase(SFEmailThreadModel threadModel) {
        // openCase is called on the thread before the onCaseOpened event is sent.
        threadModel.openCase();
        listeners.laterProxy().onCaseOpened(threadModel);
    }
}
