package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.DNCNumberException;
import com.syratec.inf.interfaces.SimilarCRMRecordException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One contact record being shown and edited: the record as saved (the original) and the record
 * with the agent's changes; saving adds a new record or updates the one there is.
 */
public class CRMRecordManager extends BaseManager<CRMRecordListener, ErrorListener> {

    /**
     * The record as last set or saved; isRecordModified compares the edited record against it.
     * Guarded by this.
     */
    private CRMRecordValue original;
    /**
     * The copy the agent edits, always a separate object from original. Guarded by this.
     */
    private CRMRecordValue record;
    /** The field views of the task's campaign, when its dial profile sets them (else null). */
    private volatile Collection<FieldViewFullValue> campaignFieldViews;

    /**
     * The listeners hear record changes and saves; errors go to the error listeners.
     */
    public CRMRecordManager(AgentConnection connection) {
        super(connection, CRMRecordManager.class.getName(), CRMRecordListener.class, ErrorListener.class);
    }

    /** The error cause of a failure to save a record. */
    public static ErrorCause errorCauseOf(Exception e) {
        // Checked in this order, so an exception of several of these types gets the first cause
        // that matches. Anything that is not matched is GENERAL.
        if (e instanceof SimilarCRMRecordException) {
            return ErrorCause.SIMILAR_CRM_RECORD;
        }
        if (e instanceof CRMRecordDuplicateException) {
            return ErrorCause.DUPLICATE;
        }
        if (e instanceof CRMRecordObsoleteException) {
            return ErrorCause.OBSOLETE;
        }
        if (e instanceof CRMRecordDoesNotExistException) {
            return ErrorCause.FINDER;
        }
        if (e instanceof CRMFieldValueIncorrectException) {
            return ErrorCause.INVALID_DATA_FIELD;
        }
        if (e instanceof DNCNumberException) {
            return ErrorCause.DNC_NUMBER;
        }
        if (e instanceof RemoteException) {
            return ErrorCause.REMOTE;
        }
        return ErrorCause.GENERAL;
    }

    /** The record with the agent's changes (null when there is none). */
    public synchronized CRMRecordValue getRecord() {
        return record;
    }

    /** Shows the record (null for none); the agent's changes start from it. */
    public void setRecord(CRMRecordValue value) {
        synchronized (this) {
            original = value;
            // Cloned so the agent's edits never reach original, which isRecordModified compares
            // against.
            record = value == null ? null : (CRMRecordValue) value.clone();
        }
        // Called outside the lock, so listeners may read the record again without waiting on it.
        notifier().recordChanged(this);
    }

    /** Starts a new record, with the number when there is one. */
    public void newRecord(String number) {
        synchronized (this) {
            // Two separate empty records. The number goes only into the edited one, in the first
            // number field, so original stays empty.
            original = new CRMRecordValue();
            record = new CRMRecordValue();
            if (number != null) {
                record.setField(CRMRecordValue.NUMBER_FIELDS[0], number);
            }
        }
        notifier().recordChanged(this);
    }

    /** Whether the agent changed the record. */
    public synchronized boolean isRecordModified() {
        // A null record never counts as modified, so saveModifiedRecord does nothing then.
        return record != null && !record.equals(original);
    }

    /** Drops the agent's changes. */
    public void revertToRecordOriginal() {
        synchronized (this) {
            // A fresh clone, so later edits again leave original as it is.
            record = original == null ? null : (CRMRecordValue) original.clone();
        }
        notifier().recordChanged(this);
    }

    /**
     * The fields the agent sees in the record: those of the campaign's dial profile when it sets
     * them, else those of the agent.
     */
    public Collection<FieldViewFullValue> getFieldViews() {
        // Read once into a local, since loadCampaignFieldViews may reset the field between the
        // check and the return.
        Collection<FieldViewFullValue> views = campaignFieldViews;
        return views != null ? views : getConnection().getCRMManager().getCRMFieldViews();
    }

    /**
     * Loads the field views of the campaign's dial profile (a null campaign or profile has none),
     * then runs the runnable on the event thread; a failure to load is logged and leaves the
     * agent's views.
     */
    public void loadCampaignFieldViews(final Long campaignId, final Runnable loaded) {
        // The runnable runs on success and on failure alike, so the caller always learns that
        // loading is over.
        execute(new BaseRequestCommand<Object>(log, "loadCampaignFieldViews", new RequestListener<Object>() {
            public void done(Object result) {
                loaded.run();
            }

            public void failed(ErrorCause error, Throwable details) {
                log.error("Failed to load the field views of campaign " + campaignId, details);
                loaded.run();
            }
        }) {
            @Override
            protected Object doProcess() {
                AgentCampaignValue campaign = campaignId == null ? null
                        : getConnection().getObjectsCache().getCampaigns().findById(campaignId);
                // Reset first, so that no campaign, no profile, another view mode or a failed
                // lookup all fall back to the agent's views.
                campaignFieldViews = null;
                if (campaign != null && campaign.getProfileId() != null) {
                    try {
                        AgentCampaignProfileValue profile = getAgentSession().getCampaignProfile(campaign.getProfileId());
                        if (profile != null
                                && profile.getDialProfileFieldViewMode() == DialProfileFieldViewMode.DIAL_PROFILE_CONFIG) {
                            // Copied into a new list, so the views shown do not follow later
                            // changes to the profile's collection.
                            campaignFieldViews = new ArrayList<FieldViewFullValue>(profile.getFieldViews());
                        }
                    } catch (Exception e) {
                        // A RemoteException gives REMOTE, and any other exception gives GENERAL.
                        // The views stay null, and the listener's failed logs the error and still
                        // runs the runnable.
                        failed(e instanceof RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
                    }
                }
                return null;
            }
        });
    }

    /** Saves the record when the agent changed it (here, in the caller's thread). */
    public void saveModifiedRecord() throws Exception {
        // This runs in the caller's thread. A failure to save reaches the caller as an exception,
        // not a listener.
        if (isRecordModified()) {
            save();
        }
    }

    /** Saves the record; the listener hears the saved record or why it failed. */
    public void saveRecord(RequestListener<Object> listener) {
        execute(new BaseRequestCommand<Object>(log, "saveRecord", listener) {
            @Override
            protected Object doProcess() {
                try {
                    // Returns the saved record, or null when there was no record to save.
                    return save();
                } catch (Exception e) {
                    // The cause is picked by errorCauseOf, so a duplicate or an obsolete record is
                    // told apart from a remote error.
                    failed(errorCauseOf(e), e);
                    return null;
                }
            }
        });
    }

    /**
     * Adds or updates the record on the server, then makes the server's copy both the original and
     * the edited record.
     */
    private CRMRecordValue save() throws Exception {
        CRMRecordValue toSave;
        synchronized (this) {
            // Read under the lock, but the server call below runs outside it, so readers are not
            // blocked during the remote call.
            toSave = record;
        }
        if (toSave == null) {
            // Nothing to save: no server call and no notification.
            return null;
        }
        // A record without an ID has never been stored, so it is added; any other record is
        // updated.
        boolean adding = toSave.getRecordID() == null;
        CRMRecordValue saved = adding ? getAgentSession().addCRMRecord(toSave) : getAgentSession().updateCRMRecord(toSave);
        synchronized (this) {
            // The server's copy becomes the new baseline, so the record no longer counts as
            // modified. A null reply clears both records.
            original = saved;
            record = saved == null ? null : (CRMRecordValue) saved.clone();
        }
        // recordSaved comes before recordChanged, so listeners learn how the record was saved
        // before any of them reacts to the change. The sessions manager, for one, clears its
        // sessions on recordChanged.
        notifier().recordSaved(this, adding ? CRMRecordListener.RecordSavedOption.ADDED : CRMRecordListener.RecordSavedOption.UPDATED);
        notifier().recordChanged(this);
        return saved;
    }
}
