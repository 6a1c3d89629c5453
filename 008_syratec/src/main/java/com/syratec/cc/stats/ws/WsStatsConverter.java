/*
 * Fills in the hooks StatsConverter needs. Names, flags, profiles and reason codes come from a
 * CCObjectsCache, formatting goes through a UserFormat, times pass through unchanged, and fixed
 * English strings stand in for missing titles and empty values. A nested Translator turns campaign
 * actions, state codes, campaign types, role identifiers and modes into English labels. Its action
 * mapping is also exposed as a static helper, so translateCurrentAction works without a translator
 * instance. Campaigns are looked up by id and wrapped in a small CampaignItem view.
 */
package com.syratec.cc.stats.ws;

import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.stats.StatsConverter;
import com.syratec.cc.stats.Translator;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;

import java.text.MessageFormat;
import java.util.Date;

class WsStatsConverter extends StatsConverter {
    private final CCObjectsCache objectsCache;
    private final UserFormat userFormat;
    
    public WsStatsConverter(CCObjectsCache objectsCache, UserFormat userFormat) {
        // TranslatorImpl is static, so it can be built in the super call before the cache and
        // format fields are set.
        super(new TranslatorImpl());
        this.objectsCache = objectsCache;
        this.userFormat = userFormat;
    }

    @Override
    protected Date adjustTime(Date time) {
        return time;
    }
    
    @Override
    protected String strUserFormat(Object o, String fmt) {
        // Formatting is delegated to the injected UserFormat with the given format string.
        return userFormat.fmt(o, fmt);
    }

    @Override
    protected String strTitleNotAvailable() {
        return "N/A";
    }

    @Override
    protected String strNone() {
        return "[None]";
    }

    @Override
    protected String getDispositionFieldName(Long dispId, String fcrId) {
        return "*" + objectsCache.getDispositions().getName(dispId);
    }

    @Override
    protected boolean isDisposition(Long dispositionId, int flag) {
        PDDispositionValue dispositionValue = (PDDispositionValue) objectsCache.getDispositions().findById(dispositionId);
        if(dispositionValue == null)
            return false;
        
        return FlagsUtil.isSet(dispositionValue.getFlags(), flag);
    }

    @Override
    protected ObjectStorage<DialProfileFullValue> profilesObjectsCache() {
        return objectsCache.getProfiles();
    }

    @Override
    protected ObjectStorage<ReasonCodeLightValue> reasonCodesObjectsCache() {
        return objectsCache.getReasonCodes();
    }

    @Override
    protected String getUserFullName(Long id) {
        UserValue uv = objectsCache.getUsers().findById(id);
        return uv == null ? null : uv.getFullName();
    }
    
    /**
     * Uses the static mapping in TranslatorImpl, so its results match those of the Translator.
     */
    public String translateCurrentAction(CurrentAction action) {
        return TranslatorImpl.trCurrentAction(action);
    }
    
    /**
     * Holds no state: each method maps a code or value to a fixed English string.
     */
    private static final class TranslatorImpl implements Translator {
        private static final Logger LOG = new Logger(TranslatorImpl.class);
        
        private static final String TEXT_CAMPAIGN_ACTION_DIALING = "Dialing";
        private static final String TEXT_CAMPAIGN_ACTION_WAITING_FOR_NUMBERS = "Waiting for numbers";
        private static final String TEXT_CAMPAIGN_ACTION_WAITING_FOR_RESOURCES = "Waiting for resources";
        private static final String TEXT_CAMPAIGN_ACTION_WAITING_FOR_AGENTS = "Waiting for available agents";
        private static final String TEXT_CAMPAIGN_ACTION_NOT_IN_CALLS_ALLOWED_INTERVAL = "Outbound calls are not allowed";
        private static final String TEXT_CAMPAIGN_ACTION_OUT_OF_NUMBERS = "Out of numbers";

        private static final String MSG_NOT_RUNNING = "Not Running";
        private static final String MSG_RUNNING = "Running";
        private static final String MSG_STOPPING = "Stopping";
        private static final String MSG_STARTING = "Starting";
        private static final String MSG_RESETTING = "Resetting";
        private static final String MSG_INBOUND = "Inbound";
        private static final String MSG_AUTODIAL = "Auto Dial";
        private static final String MSG_OUTBOUND = "Outbound";
        private static final String MSG_UNKNOWN = "UNKNOWN";

        private static final String INFO_ROLE_AGENT = "Agent";
        private static final String INFO_ROLE_ADMIN = "Administrator";
        private static final String INFO_ROLE_SUPER = "Supervisor";
        private static final String INFO_ROLE_REPORTING = "Reporting";
        private static final String INFO_ROLE_ANALYTICS = "Analytics";
        private static final String INFO_ROLE_PARTITION_ADMIN = "Partition Administrator";
        private static final String INFO_ROLE_CUSTOMER = "Customer";

        private static final String TEXT_TRAINING_MODE = "Training - {0}";
        private static final String TEXT_BASIC_MODE = "Basic Mode";
        private static final String TEXT_ADVANCED_MODE = "Advanced Mode";

        @Override
        public String translateCurrentAction(CurrentAction action) {
            return trCurrentAction(action);
        }

        /**
         * NONE and any constant not listed give an empty string. A null action throws
         * NullPointerException from the enum switch.
         */
        public static String trCurrentAction(CurrentAction action) {
            switch(action) {
            case NONE:
                return "";
            case DIALING:
                return TEXT_CAMPAIGN_ACTION_DIALING;
            case WAITING_FOR_NUMBERS:
                return TEXT_CAMPAIGN_ACTION_WAITING_FOR_NUMBERS;
            case WAITING_FOR_RESOURCES:
                return TEXT_CAMPAIGN_ACTION_WAITING_FOR_RESOURCES;
            case WAITING_FOR_AGENTS:
                return TEXT_CAMPAIGN_ACTION_WAITING_FOR_AGENTS;
            case NOT_IN_CALLS_ALLOWED_INTERVAL:
                return TEXT_CAMPAIGN_ACTION_NOT_IN_CALLS_ALLOWED_INTERVAL;
            case OUT_OF_NUMBERS:
                return TEXT_CAMPAIGN_ACTION_OUT_OF_NUMBERS;
            default:
                return "";
            }
        }
        
        @Override
        public String translateState(int state) {
            switch(state) {
            case 0:
                return MSG_NOT_RUNNING;
            case 1:
                return MSG_RUNNING;
            case 2:
                return MSG_STOPPING;
            case 3:
                return MSG_STARTING;
            case 4:
                return MSG_RESETTING;
            default:
                return MSG_UNKNOWN;
            }
        }
        
        @Override
        public String translateType(CampaignStateValue csv) {
            if(csv.isInbound())
                return MSG_INBOUND;
            else if(csv.isAutodial() )
                return MSG_AUTODIAL;
            else if( csv.isOutbound() )
                return MSG_OUTBOUND;
            else
                return MSG_UNKNOWN;
        }
        
        @Override
        public String translateRole(String role) {
            if( "Agent".equals(role))
                return INFO_ROLE_AGENT;
            if( "DomainAdmin".equals(role))
                return INFO_ROLE_ADMIN;
            if( "DomainSupervisor".equals(role))
                return INFO_ROLE_SUPER;
            if( "Reporting".equals(role))
                return INFO_ROLE_REPORTING;
            if( "Analytics".equals(role))
                return INFO_ROLE_ANALYTICS;
            if( "PartitionAdmin".equals(role))
                return INFO_ROLE_PARTITION_ADMIN;
            return INFO_ROLE_CUSTOMER;
        }
        
        @Override
        public String translateMode(int mode, boolean isTraining) {
            String fmt = isTraining ? TEXT_TRAINING_MODE : "{0}"; 
            switch( mode )
            {
                case 0:
                    return MessageFormat.format(fmt, TEXT_BASIC_MODE);
                case 1:
                    return MessageFormat.format(fmt, TEXT_ADVANCED_MODE);
            }
            
            // Any other mode logs a warning and returns an empty string, whether or not training
            // is set.
            LOG.warn("Unknown campaign mode: " + mode);
            return "";
        }
    }

    @Override
    protected CampaignItem getCampaignFromStorage(Long id) {
        final PDCampaignValue campaign = objectsCache.getCampaigns().findById(id);
        if(campaign == null)
            return null;
        return new CampaignItem() {
            @Override
            public long getFlags() {
                return campaign.getFlags();
            }
            @Override
            public double getLine2Agent() {
                return campaign.getLine2Agent();
            }
            
        };
    }

    @Override
    protected String getCampaignName(Long id) {
        return objectsCache.getCampaigns().getName(id);
    }
}
