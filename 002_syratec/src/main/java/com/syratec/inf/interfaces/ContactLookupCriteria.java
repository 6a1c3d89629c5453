/*
 * Immutable, serializable set of filters for looking up a contact's history, built only through
 * the nested Builder. The builder requires the contact id and a result limit, defaults the
 * remaining filters to empty, and passes them unchanged to the private constructor.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.cdr.interfaces.CallType;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
public class ContactLookupCriteria implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable after the class is recompiled.
     */
    static final long serialVersionUID = 349791958463054634L;
    
    final long contactId;
    final Set<LookupCRMSessionsOption> lookupOptions;
    final Collection<Long> campaignIds;
    final Collection<CallType> callTypes;
    /**
     * Guava Optional; absent means no resume point, so the lookup starts from the beginning.
     */
    final Optional<CRMCursor> cursor;
    final int limit;
    
    private ContactLookupCriteria(long contactId, Set<LookupCRMSessionsOption> lookupOptions,
            Collection<Long> campaignIds, Collection<CallType> callTypes, Optional<CRMCursor> cursor, int limit) {
        this.contactId = contactId;
        this.lookupOptions = lookupOptions;
        this.campaignIds = campaignIds;
        this.callTypes = callTypes;
        this.cursor = cursor;
        this.limit = limit;
    }
    
    @Override
    public String toString() {
        return "ContactLookupCriteria [contactId=" + contactId + ", lookupOptions=" + lookupOptions + ", campaignIds="
                + campaignIds + ", callTypes=" + callTypes + ", cursor=" + cursor + ", limit=" + limit + "]";
    }
    
    /**
     * Lombok makes a constructor over the final fields in declaration order, so callers write new
     * Builder(contactId, limit).
     */
    @RequiredArgsConstructor
    public static class Builder {
        final long contactId;
        
        /**
         * Defaults mean an unset filter is an empty collection or an absent cursor, never null.
         */
        Optional<CRMCursor> cursor = Optional.absent();
        
        Collection<Long> campaignIds = Collections.emptyList();
        
        Collection<CallType> callTypes = Collections.emptyList();
        
        Set<LookupCRMSessionsOption> lookupOptions = Collections.emptySet();
        
        final int limit;
        
        public Builder setLookupOptions(Set<LookupCRMSessionsOption> lookupOptions){
            this.lookupOptions = lookupOptions;
            return this;
        }
        
        /**
         * Replaces any earlier campaign ids with a one-element set rather than adding to them;
         * setCallType behaves the same way for call types.
         */
        public Builder setCampaignId(Long campaignId){
            this.campaignIds = Collections.singleton(campaignId);
            return this;
        }
        
        /**
         * Stores the given collection itself without copying, so later changes by the caller reach
         * the built criteria.
         */
        public Builder setCampaignIds(Collection<Long> campaignIds){
            this.campaignIds = campaignIds;
            return this;
        }
        
        public Builder setCallType(CallType callType){
            this.callTypes = Collections.singleton(callType);
            return this;
        }
        
        public Builder setCallTypes(Collection<CallType> callTypes){
            this.callTypes = callTypes;
            return this;
        }
        
        public Builder setCursor(CRMCursor cursor){
            // fromNullable turns a null cursor into absent, so passing null restarts the lookup.
            this.cursor = Optional.fromNullable(cursor);
            return this;
        }
        
        /**
         * A builder can be reused: each call makes a new criteria object, but all of them share
         * the same collection references.
         */
        public ContactLookupCriteria build(){
            return new ContactLookupCriteria(contactId, lookupOptions, campaignIds, callTypes, cursor, limit);
        }
    }

}
