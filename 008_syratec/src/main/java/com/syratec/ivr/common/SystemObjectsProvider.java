package com.syratec.ivr.common;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.ejb.FinderException;

/**
 * The objects of the domain that system info lookups of a script read: users with their PINs,
 * greetings and voicemail, skills, campaigns and voicemails.
 */
public interface SystemObjectsProvider {

    /**
     * Every user the lookups may read.
     */
    Collection<UserValue> getUsers();

    Collection<UserGroupFullValue> getSkills();

    /**
     * Declares FinderException, the EJB finder failure, so callers must handle it.
     */
    String getUserPin(long userId) throws FinderException;

    /**
     * The number of voicemails of the user: first all of them, second the new ones.
     */
    Pair<Integer, Integer> getVoicemailCount(long userId) throws DatabaseException;

    /**
     * The greeting of the user, written as {@code greeting [id] (path)}; null when there is none.
     */
    String getGreeting(long userId);

    /**
     * The voicemails for the recipient in the given states, with the selector over voicemail
     * fields passed through.
     */
    List<VoicemailValue> getVoicemails(Address recipient, EnumSet<VMStatus> states, Selector<VoicemailField> selector)
            throws DatabaseException;

    /**
     * The number of voicemails for the recipient in the given states (all states for null): first
     * all of them, second the new ones.
     */
    Pair<Integer, Integer> getVoicemailCount(Address recipient, EnumSet<VMStatus> states) throws DatabaseException;

    /**
     * VmInfo reads this only for a voicemail whose campaign id is not null.
     */
    String getCampaignName(long campaignId);

    /**
     * VmInfo reads this only for a voicemail whose user id is not null.
     */
    String getUserExtension(long userId);
}
