/*
 * Answers system-object queries for an IVR script from the executor reached through the IvrFSM
 * given at construction. User and skill lists, campaign names and user extensions are read from
 * the executor's object cache. PINs come from a user lookup, voicemail lists and counts from the
 * voicemail manager, and greeting paths from the greeting manager. Only getGreeting catches
 * exceptions; the other lookups pass their declared exceptions on to the caller.
 */
package com.syratec.ivr.common.util.systeminfo;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.SystemObjectsProvider;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.ejb.FinderException;

public class SystemObjectsProviderImpl implements SystemObjectsProvider {

    private final IvrFSM fsm;

    public SystemObjectsProviderImpl(IvrFSM fsm) {
        this.fsm = fsm;
    }

    @Override
    public Collection<UserValue> getUsers() {
        return fsm.getIvrExecutor().getObjectCache().getUsers().getValues();
    }

    @Override
    public Collection<UserGroupFullValue> getSkills() {
        return fsm.getIvrExecutor().getObjectCache().getSkills().getValues();
    }

    /**
     * Unlike getUserExtension, this looks the user up through the executor instead of the object
     * cache, so a missing user surfaces as FinderException rather than null.
     */
    @Override
    public String getUserPin(long userId) throws FinderException {
        return fsm.getIvrExecutor().findUserById(userId).getPin();
    }

    @Override
    public Pair<Integer, Integer> getVoicemailCount(long userId) throws DatabaseException {
        // Builds the recipient as an agent Address from the user id with the flag false, and
        // passes null for the states. The result is whatever pair the voicemail manager reports
        // for that address.
        return fsm.getIvrExecutor().getVoicemailManager().getVoicemailCount(new Address(new Address.Agent(userId, false)),
                null);
    }

    @Override
    public String getGreeting(long userId) {
        try {
            // The result is a label rather than a bare path. For user 42 whose greeting path is p,
            // it reads "greeting [42] (p)".
            return "greeting [" + userId + "] (" + fsm.getIvrExecutor().getGreetingManager().getUserGreetingPath(userId).toString() + ")";
        } catch (Exception e) {
            // Any failure, including a missing greeting path, is logged at info level and yields
            // null instead of propagating.
            fsm.getLogger().info("getGreetingName() returned Exception", e);
            return null;
        }
    }

    @Override
    public List<VoicemailValue> getVoicemails(Address recipient, EnumSet<VMStatus> states, Selector<VoicemailField> selector)
            throws DatabaseException {
        return fsm.getIvrExecutor().getVoicemailManager().getVoicemails(recipient, states, selector);
    }

    @Override
    public Pair<Integer, Integer> getVoicemailCount(Address recipient, EnumSet<VMStatus> states) throws DatabaseException {
        return fsm.getIvrExecutor().getVoicemailManager().getVoicemailCount(recipient, states);
    }

    @Override
    public String getCampaignName(long campaignId) {
        PDCampaignValue value = fsm.getIvrExecutor().getObjectCache().getCampaigns().findById(campaignId);
        // Returns null when the campaign id is not in the cache, so callers must handle a missing
        // name.
        return value == null ? null : value.getName();
    }

    @Override
    public String getUserExtension(long userId) {
        UserValue uv = fsm.getIvrExecutor().getObjectCache().getUsers().findById(userId);
        // As with campaigns, a user id absent from the cache gives null rather than an exception.
        return uv == null ? null : uv.getExtension();
    }

}
