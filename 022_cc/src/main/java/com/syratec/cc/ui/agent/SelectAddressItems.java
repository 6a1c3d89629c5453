/*
 * Builds the Items bundle for address selection from the agent's objects cache. Users, speed dials
 * and campaigns are each wrapped by a converter into the matching item type, while skills are
 * stored as they are. The converters are stateless singletons. Each wrapper keeps the cache value
 * and forwards every getter to it, so the items show whatever the wrapped values hold.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.ui.common.Storage;
import com.syratec.cc.ui.common.StorageImpl;
import com.syratec.cc.ui.common.selectaddress.CampaignItem;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SpeedDialItem;
import com.syratec.cc.ui.common.selectaddress.UserItem;
import com.syratec.util.Getter;

public final class SelectAddressItems {
////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Static data.
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Getter<AgentUserValue, UserItem> USER_CONVERTOR = new UserConvertor();
    private static final Getter<AgentCampaignValue, CampaignItem> CAMPAIGN_CONVERTOR = new CampaignConvertor();
    private static final Getter<SpeedDialLightValue, SpeedDialItem> SPEEDDIAL_CONVERTOR = new SpeedDialConvertor();

////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Implementation.
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Items create(AgentObjectsCache cache) {
        Storage<UserItem> users = StorageImpl.create(cache.getUsers(), USER_CONVERTOR);
        Storage<SpeedDialItem> speedDials = StorageImpl.create(cache.getSpeedDials(), SPEEDDIAL_CONVERTOR);
        Storage<CampaignItem> campaigns = StorageImpl.create(cache.getCampaigns(), CAMPAIGN_CONVERTOR);

        Storage<?> skills = StorageImpl.create(cache.getSkills());

        // The raw cast drops the wildcard type so the skills storage matches the Items
        // constructor; the check is unchecked.
        return new Items(users, speedDials, campaigns, (Storage) skills);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Constructor
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private SelectAddressItems() {
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  Types
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final class UserConvertor implements Getter<AgentUserValue, UserItem> {

        public UserItem get(AgentUserValue value) {
            return new UserItemImpl(value);
        }
    }

    private static final class CampaignConvertor implements Getter<AgentCampaignValue, CampaignItem> {

        public CampaignItem get(AgentCampaignValue value) {
            return new CampaignItemImpl(value);
        }
    }

    private static final class SpeedDialConvertor implements Getter<SpeedDialLightValue, SpeedDialItem> {

        public SpeedDialItem get(SpeedDialLightValue value) {
            return new SpeedDialItemImpl(value);
        }
    }

    /**
     * Adapts a cache user to UserItem by forwarding each call; getEMail maps to the value's
     * getEmail. Serializing the wrapper includes the wrapped value.
     */
    private static final class UserItemImpl implements UserItem {

        private static final long serialVersionUID = -6263056059566985979L;

        private final AgentUserValue original;

        public UserItemImpl(AgentUserValue original) {
            this.original = original;
        }

        public Long getId() {
            return original.getId();
        }

        public String getName() {
            return original.getName();
        }

        public String getFullName() {
            return original.getFullName();
        }

        public String getExtension() {
            return original.getExtension();
        }

        public String getEMail() {
            return original.getEmail();
        }

        public boolean isActive() {
            return original.isActive();
        }

        public boolean hasAgentRole() {
            return original.hasAgentRole();
        }

        public boolean canReceiveTransfer() {
            return original.canReceiveTransfer();
        }

        /**
         * Forwards, so lists show the same text as the wrapped user.
         */
        @Override
        public String toString() {
            return original.toString();
        }
    }

    /**
     * Adapts a cache campaign to CampaignItem by forwarding id, name, extension, flags and state
     * unchanged.
     */
    private static final class CampaignItemImpl implements CampaignItem {

        private static final long serialVersionUID = 1006940211940144950L;

        private final AgentCampaignValue original;

        public CampaignItemImpl(AgentCampaignValue original) {
            this.original = original;
        }

        public Long getId() {
            return original.getId();
        }

        public String getName() {
            return original.getName();
        }

        public String getExtension() {
            return original.getExtension();
        }

        public long getFlags() {
            return original.getFlags();
        }

        public int getState() {
            return original.getState();
        }

        /**
         * Forwards, so campaign entries display as the wrapped value does.
         */
        @Override
        public String toString() {
            return original.toString();
        }
    }

    /**
     * Adapts a speed dial to SpeedDialItem by forwarding each getter. Unlike the other two
     * wrappers it has no toString, so it uses Object's default text.
     */
    private static final class SpeedDialItemImpl implements SpeedDialItem {

        private static final long serialVersionUID = 2599893088065969232L;

        private final SpeedDialLightValue original;

        public SpeedDialItemImpl(SpeedDialLightValue original) {
            this.original = original;
        }

        public String getName() {
            return original.getName();
        }

        public Long getId() {
            return original.getId();
        }

        public String getDescription() {
            return original.getDescription();
        }

        public String getNumber() {
            return original.getNumber();
        }
    }
}
