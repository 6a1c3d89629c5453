/*
 * Agent permission checks built from two inputs: per-user data from UserInfo (agent flag bits and
 * the media config) and per-domain data from AgentConfig (extents flag bits, the reason-code
 * switch and misc config). init and the setters replace that state and then call
 * permissionsChanged on the listener proxy, so listeners always read the updated values back
 * through this object. Most queries test one agent bit with flags.has, one domain bit with
 * FlagsUtil, or both together. Per-address-type queries map an AddressType through a visitor to an
 * agent bit index, and the broad queries such as canTransfer are true when at least one type
 * passes.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.AgentConfig;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;
import com.syratec.cc.ui.model.AgentFlags;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.MediaTypeVisitor;
import com.syratec.inf.interfaces.SccUserConfigValue;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ListenersProxy;

import java.util.Arrays;
import java.util.EnumSet;

import lombok.ToString;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.ArrayUtils;

/**
 * toString prints the permission state and leaves out the listener proxy.
 */
@ToString(exclude = "listeners")
class AgentPermissionsImpl implements AgentPermissions {

    /** Agent permission flags, checked by bit index. */
    private AgentFlags flags = new AgentFlags();

    /** Domain-wide feature flags, checked by bit index. */
    private long extentsFlags;

    /**
     * Starts as an empty config and is replaced in doSetUserInfo, which substitutes a new empty
     * config for null, so media checks never see null here.
     */
    private SccUserConfigValue sccConfig = new SccUserConfigValue();

    private boolean reasonCodesEnabled;

    /**
     * Starts as a default config and is replaced by init or setMiscConfig; the getters below call
     * it directly, so callers must not pass null.
     */
    private AgentMiscConfig miscConfig = new AgentMiscConfig();

    /**
     * Each state-changing method ends with listeners.proxy().permissionsChanged(this).
     */
    private final ListenersProxy<AgentPermissionsListener> listeners = ListenersProxy.create(
        AgentPermissionsListener.class);

    /**
     * The media types that isTextEnabled checks; text counts as enabled if any one of them is
     * enabled.
     */
    private static final EnumSet<MediaType> TEXT_MEDIA = EnumSet.of(MediaType.CHAT, MediaType.SOCIAL, MediaType.EMAIL);

    @Override
    public void addListener(final AgentPermissionsListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(final AgentPermissionsListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * User info is applied only when nothing has set it yet, so an earlier setUserInfo call is not
     * overwritten, while the AgentConfig values are replaced on every call.
     */
    public void init(final UserInfo userInfo, final AgentConfig agentConfig) {
        if (!isUserInfoInitiated) {
            doSetUserInfo(userInfo);
        }
        extentsFlags = agentConfig.getExtentsFlags();
        reasonCodesEnabled = agentConfig.isReasonCodesEnabled();
        miscConfig = agentConfig.getMiscConfig();
        // Fires once, after every field is updated, so a listener never sees partly applied
        // config.
        listeners.proxy().permissionsChanged(this);
    }

    /**
     * Unlike init, this always replaces the flags and media config, even when user info was set
     * before.
     */
    public void setUserInfo(final UserInfo userInfo) {
        doSetUserInfo(userInfo);
        listeners.proxy().permissionsChanged(this);
    }

    public void setReasonCodesEnabled(final boolean reasonCodesEnabled) {
        this.reasonCodesEnabled = reasonCodesEnabled;
        listeners.proxy().permissionsChanged(this);
    }

    public void setMiscConfig(final AgentMiscConfig miscConfig) {
        this.miscConfig = miscConfig;
        listeners.proxy().permissionsChanged(this);
    }

    @Override
    public boolean canChangePassword() {
        return flags.has(17);
    }

    @Override
    public boolean canMakeCalls() {
        // CAMPAIGN is removed because canMakeCallsTo throws UnsupportedOperationException for it;
        // ArrayUtils.removeElement returns a new array of the same component type, which is why
        // the cast to AddressType[] works.
        AddressType[] types = (AddressType[]) ArrayUtils.removeElement(AddressType.values(), AddressType.CAMPAIGN);
        // True when at least one of the remaining types passes canMakeCallsTo.
        return isOperationPermitted(types, new Predicate<AddressType>() {
            @Override
            public boolean evaluate(final AddressType type) {
                return canMakeCallsTo(type);
            }
        });
    }

    @Override
    public boolean canMakeCallsTo(final AddressType type) {
        // Each type maps to one agent bit; for example, SKILL gives 101, so the result is
        // flags.has(101).
        return isAddressTypePermitted(type, new AddressTypeVisitor<Integer>() {
            @Override
            public Integer visitAgent() {
                return 102;
            }

            @Override
            public Integer visitSkill() {
                return 101;
            }

            @Override
            public Integer visitCampaign() {
                // Calls to campaigns have no bit, so callers must not pass CAMPAIGN here.
                throw new UnsupportedOperationException();
            }

            @Override
            public Integer visitExternal() {
                return 103;
            }

            @Override
            public Integer visitSpeedDial() {
                return 104;
            }
        });
    }

    @Override
    public boolean canMakeTestCalls() {
        return flags.has(24);
    }

    @Override
    public boolean canMakeRecordings() {
        // Needs both domain bit 17 and agent bit 21; if either is clear, the result is false.
        return FlagsUtil.isSet(extentsFlags, 17) && flags.has(21);
    }

    @Override
    public boolean canPickSalesforceObjectForCallLog() {
        return flags.has(137);
    }

    @Override
    public boolean canUseSalesforceEmails() {
        return FlagsUtil.isSet(extentsFlags, 30) && flags.has(135);
    }

    @Override
    public boolean canUseLivePersonChats() {
        return FlagsUtil.isSet(extentsFlags, 29) && flags.has(136);
    }

    @Override
    public boolean canCreateConference() {
        // Tries every AddressType, CAMPAIGN included, because canCreateConferenceWith maps each of
        // them to a bit.
        return isOperationPermitted(new Predicate<AddressType>() {
            @Override
            public boolean evaluate(final AddressType type) {
                return canCreateConferenceWith(type);
            }
        });
    }

    @Override
    public boolean canCreateConferenceWith(final AddressType type) {
        // For example, SPEEDDIAL gives 106, so the result is flags.has(106).
        return isAddressTypePermitted(type, new AddressTypeVisitor<Integer>() {
            @Override
            public Integer visitAgent() {
                return 94;
            }

            @Override
            public Integer visitSkill() {
                return 95;
            }

            @Override
            public Integer visitCampaign() {
                return 99;
            }

            @Override
            public Integer visitExternal() {
                return 100;
            }

            @Override
            public Integer visitSpeedDial() {
                return 106;
            }
        });
    }

    @Override
    public boolean canTransfer() {
        // True when at least one address type passes canTransferTo.
        return isOperationPermitted(new Predicate<AddressType>() {
            @Override
            public boolean evaluate(final AddressType type) {
                return canTransferTo(type);
            }
        });
    }

    @Override
    public boolean canTransferTo(final AddressType type) {
        // For example, CAMPAIGN gives 97 and EXTERNAL gives 98.
        return isAddressTypePermitted(type, new AddressTypeVisitor<Integer>() {
            @Override
            public Integer visitAgent() {
                return 92;
            }

            @Override
            public Integer visitSkill() {
                return 93;
            }

            @Override
            public Integer visitCampaign() {
                return 97;
            }

            @Override
            public Integer visitExternal() {
                return 98;
            }

            @Override
            public Integer visitSpeedDial() {
                return 105;
            }
        });
    }
    
    @Override
    public boolean canSendMessages() {
        return flags.has(22);
    }

    @Override
    public boolean canCreateChat() {
        return flags.has(23);
    }

    @Override
    public boolean canRemoveCRMData() {
        // Negated check: the permission holds while agent bit 33 is clear; the same pattern
        // applies to bits 40, 43, 45, 47, 49, 50 and 51 below.
        return !flags.has(33);
    }

    @Override
    public boolean canEditCRMSessions() {
        return !flags.has(40);
    }

    @Override
    public boolean canProcessVoicemail() {
        return flags.has(37);
    }

    @Override
    public boolean canTransferVoicemail() {
        return flags.has(41);
    }

    @Override
    public boolean canDeleteVoicemailSession() {
        return flags.has(42);
    }

    @Override
    public boolean canAddDNC() {
        return !flags.has(43);
    }

    @Override
    public boolean canCreateCallbacks() {
        return !flags.has(45);
    }

    @Override
    public boolean canDialDNC() {
        return flags.has(44);
    }

    @Override
    public boolean canUseConnectors() {
        // Depends only on domain bit 22, with no agent bit.
        return FlagsUtil.isSet(extentsFlags, 22);
    }

    @Override
    public boolean canPlayAudioFilesToCaller() {
        return !flags.has(47);
    }

    @Override
    public boolean canWrapupCall() {
        return !flags.has(49);
    }

    @Override
    public boolean canPlaceCallOnHold() {
        return !flags.has(50);
    }

    @Override
    public boolean canParkCall() {
        return !flags.has(51);
    }

    @Override
    public boolean canSkipNumbersInPreview() {
        return flags.has(52);
    }

    @Override
    public boolean canManageSkillAvailability() {
        return flags.has(53);
    }

    @Override
    public boolean getReasonCodesEnabled() {
        return reasonCodesEnabled;
    }

    @Override
    public boolean getShowDialAttempts() {
        return miscConfig.isShowDialAttempts();
    }

    @Override
    public boolean getDialpadBeforeConnection() {
        return miscConfig.isDialpadBeforeConnection();
    }

    @Override
    public boolean canSurfTheWeb() {
        return flags.has(55);
    }

    @Override
    public boolean canEditNumberCRMFields() {
        // True while domain bit 60 is clear.
        return FlagsUtil.isNotSet(extentsFlags, 60);
    }

    @Override
    public boolean canChangePreviewPrefs() {
        return flags.has(58);
    }
    
    @Override
    public boolean canRejectCalls() {
        return flags.has(90);
    }
    
    @Override
    public boolean canConfigureAutoAnswer() {
        return flags.has(91);
    }

    @Override
    public boolean canSelectSysRecycleDisposition() {
        return flags.has(96);
    }

    @Override
    public boolean isMediaEnabled(final MediaType type) {
        // Both levels must agree: the visitor checks the domain bits and sccConfig checks the
        // user's config. VOICE passes the domain step unconditionally, so it depends only on
        // sccConfig, while VIDEO and CASE are always false.
        return type.accept(new IsSetMediaVisitor()) && sccConfig.isMediaEnabled(type);
    }

    @Override
    public boolean isMediaEnabled(final MediaCategory category) {
        return category.accept(new MediaCategoryVisitor<Boolean>() {
            @Override
            public Boolean visitCall() {
                return isVoiceEnabled();
            }

            @Override
            public Boolean visitVoicemail() {
                // Voicemail needs voice enabled and the voicemail-processing bit 37.
                return isVoiceEnabled() && canProcessVoicemail();
            }

            @Override
            public Boolean visitText() {
                return isTextEnabled();
            }
        });
    }

    @Override
    public boolean isVoiceEnabled() {
        return isMediaEnabled(MediaType.VOICE);
    }

    @Override
    public boolean isTextEnabled() {
        // Returns on the first enabled type among CHAT, SOCIAL and EMAIL, and false when none is
        // enabled.
        for (MediaType mt : TEXT_MEDIA) {
            if (isMediaEnabled(mt)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMediaInAcdMode(final MediaType type) {
        return sccConfig.isMediaInAcdMode(type);
    }

    private void doSetUserInfo(final UserInfo userInfo) {
        // Replaces the whole flag set instead of merging it, so bits missing from the new UserInfo
        // are cleared.
        flags = new AgentFlags(userInfo.getFlags());
        sccConfig = userInfo.getSccConfig();
        if (sccConfig == null) {
            sccConfig = new SccUserConfigValue();
        }
        // Marks user info as applied so later init calls keep it.
        isUserInfoInitiated = true;
    }

    private boolean isUserInfoInitiated;

    /**
     * The visitor picks the bit index and the agent flags decide.
     */
    private boolean isAddressTypePermitted(final AddressType type, final AddressTypeVisitor<Integer> flagVisitor) {
        int flag = type.accept(flagVisitor).intValue();
        return flags.has(flag);
    }

    private static boolean isOperationPermitted(final Predicate<AddressType> operationPermittedPredicate) {
        return isOperationPermitted(AddressType.values(), operationPermittedPredicate);
    }

    private static boolean isOperationPermitted(final AddressType[] types,
                                                final Predicate<AddressType> operationPermittedPredicate) {
        // CollectionUtils.exists is true when the predicate holds for at least one element, so an
        // empty array gives false.
        return CollectionUtils.exists(Arrays.asList(types), operationPermittedPredicate);
    }

    @Override
    public long getSoftphoneDefaultFlags() {
        return miscConfig.getSoftphoneDefaultFlags();
    }

    @Override
    public boolean isTcpaMode() {
        return FlagsUtil.isSet(extentsFlags, 49);
    }

    @Override
    public boolean isTcpaClickToCall() {
        return FlagsUtil.isSet(extentsFlags, 12);
    }

    @Override
    public boolean isTcpaCutAndPaste() {
        return FlagsUtil.isSet(extentsFlags, 13);
    }
    
    @Override
    public boolean isUtf8Allowed() {
        return FlagsUtil.isSet(extentsFlags, 50);
    }

    @Override
    public boolean canSmsOptInOut() {
        // Shares domain bit 41 with chat in IsSetMediaVisitor, and also needs agent bit 194;
        // canSendMsgAttachments uses the same domain bit with agent bit 195.
        return FlagsUtil.isSet(extentsFlags, 41) && flags.has(194);
    }
    
    @Override
    public boolean canSendMsgAttachments() {
        return FlagsUtil.isSet(extentsFlags, 41) && flags.has(195);
    }

    /**
     * Inner (non-static) class, so each visit reads the current extentsFlags of the enclosing
     * object.
     */
    private class IsSetMediaVisitor implements MediaTypeVisitor<Boolean> {

        @Override
        public Boolean visitVoice() {
            return true;
        }

        @Override
        public Boolean visitChat() {
            return isSet(41);
        }

        @Override
        public Boolean visitEmail() {
            return isSet(42);
        }

        private Boolean isSet(final int flag) {
            return FlagsUtil.isSet(extentsFlags, flag);
        }

        @Override
        public Boolean visitVideo() {
            return false;
        }

        @Override
        public Boolean visitSocial() {
            return isSet(43);
        }

        @Override
        public Boolean visitCase() {
            return false;
        }
    }
}
