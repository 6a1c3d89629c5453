/*
 * Builds a multi-line text report of a campaign's settings for the three campaign kinds. Each
 * visit wraps the campaign in a formatter for its kind, and that formatter's
 * getCampaignDetailedInfo joins section strings in a fixed order and hands the result to
 * setResult. Sections every kind shares come from CommonInfoFormatter, and the outbound and
 * autodial formatters also take the calling-list section from CommonOutboundInfoFormatter. Most
 * sections catch any exception and give an empty string, usually after logging it through the
 * campaign's logger, so one failed section leaves the rest of the report intact. The mode,
 * details-profile and dialer-configuration sections have no catch.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.CampaignDialSettingsUtils;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each visit builds a fresh formatter for the visited campaign and stores that formatter's whole
 * report through setResult, so no formatter state outlives a visit.
 */
public class CampaignInfoVisitor extends VisitorResult<String> implements CampaignVisitor {

    @Override
    public void visit(InboundCampaignMgr inbound) {
        setResult(new InboundInfoFormatter(inbound).getCampaignDetailedInfo());
    }

    @Override
    public void visit(OutboundCampaignMgr outbound) {
        setResult(new OutboundInfoFormatter(outbound).getCampaignDetailedInfo());
    }

    @Override
    public void visit(AutoDialCampaignMgr autodial) {
        setResult(new AutodialInfoFormatter(autodial).getCampaignDetailedInfo());
    }

    /**
     * Builds the sections all campaign kinds share. It holds only the campaign and reads its
     * settings again on each call.
     */
    private static class CommonInfoFormatter {
        private final CampaignMgr campaign;

        CommonInfoFormatter(CampaignMgr campaign) {
            // Fails at construction with a NullPointerException, so the section methods can
            // dereference campaign without their own null checks.
            Preconditions.checkNotNull(campaign);
            this.campaign = campaign;
        }

        protected String getCampaignModeInfo() {
            return String.valueOf("\n\tMode: " + this.getCampaignMode());
        }

        /**
         * Basic is checked before Advanced, and the training marker goes between the level and
         * "mode". For example, a basic training campaign gives "Basic Training mode" and a plain
         * advanced one gives "Advanced mode". If neither check holds, the text is empty and the
         * line reads just "Mode: ".
         */
        private String getCampaignMode() {
            CampaignSettings campaignSettings = this.campaign.getCampaignSettings();
            String training = CampaignUtils.isTrainingMode(campaignSettings) ? " Training " : " ";
            if (CampaignUtils.isBasicMode(campaignSettings)) {
                return "Basic" + training + "mode";
            } else {
                return CampaignUtils.isAdvancedMode(campaignSettings) ? "Advanced" + training + "mode" : "";
            }
        }

        /**
         * Lists skill group names separated by commas. For example, groups named Sales and Support
         * give "Skills: Sales, Support". The firstLine flag puts the separator only between names,
         * never before the first.
         */
        protected String getSkillsInfo() {
            try {
                StringBuilder strSkills = new StringBuilder(512);
                strSkills.append("\n\tSkills: ");
                boolean firstLine = true;

                // Any exception while reading a group or its name ends the section: it is logged
                // and the section becomes an empty string rather than a partial list.
                for (SkillGroupValue sgv : this.campaign.getCampaignSettings().getSkillGroups()) {
                    if (!firstLine) {
                        strSkills.append(", ");
                    } else {
                        firstLine = false;
                    }

                    strSkills.append(sgv.getUserGroup().getName());
                }

                strSkills.trimToSize();
                if ("".equals(strSkills.toString())) {
                    strSkills.append("N/A");
                }

                return strSkills.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getSkills()", e});
                return "";
            }
        }

        /**
         * Appends the line count as the settings report it. On any exception it logs and
         * contributes nothing, so the report simply lacks this line; the two session-limit
         * sections below follow the same pattern.
         */
        protected String getMaxNumLines() {
            try {
                return String.valueOf("\n\tMax number of lines: " + this.campaign.getCampaignSettings().getNumLines());
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getMaxNumLunes()", e});
                return "";
            }
        }

        protected String getMaxNumVivrSessions() {
            try {
                return "\n\tMax number of VIVR sessions: " + this.campaign.getCampaignSettings().getMaxNumVivrSessions();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getMaxNumVivrSessions()", e});
                return "";
            }
        }

        protected String getMaxNumUniversalWfSessions() {
            try {
                return "\n\tMax number of Universal Workflow sessions: " + this.campaign.getCampaignSettings().getMaxNumUniversalWfSessions();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getMaxNumUniversalWfSessions()", e});
                return "";
            }
        }

        /**
         * Uses the same comma-joined layout as the skills section, built from each IVR script's
         * name.
         */
        protected String getIvrScriptsInfo() {
            try {
                StringBuilder strIvrScripts = new StringBuilder(512);
                strIvrScripts.append("\n\tIVR scripts: ");
                boolean firstLine = true;

                for (IvrScriptLightValue script : this.campaign.getCampaignSettings().getIvrScripts()) {
                    if (!firstLine) {
                        strIvrScripts.append(", ");
                    } else {
                        firstLine = false;
                    }

                    strIvrScripts.append(script.getName());
                }

                strIvrScripts.trimToSize();
                if ("".equals(strIvrScripts.toString())) {
                    strIvrScripts.append("N/A");
                }

                return strIvrScripts.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getIVRScripts()", e});
                return "";
            }
        }

        /**
         * Opens the report with the campaign name inside a bold tag and an open "General: " label.
         * Each kind-specific formatter appends its kind name right after it, for example
         * "Inbound". Unlike the other sections, this one returns empty without logging.
         */
        protected String getCampaignInfo() {
            try {
                return String.valueOf("\n<b>Campaign:</b> " + this.campaign.getCampaignSettings().getName() + "\n\tGeneral: ");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Takes the campaign controller's text for the campaign's dial profile when the profile
         * and its id are both present, and otherwise the controller's default text. There is no
         * catch here, so a failure propagates out of the visit before setResult is reached.
         */
        protected String getDetailsProfile() {
            String detailsProfileInfo = null;
            DialProfileValue dialProfile = this.campaign.getDialProfile();
            if (dialProfile != null && dialProfile.getId() != null) {
                detailsProfileInfo = this.campaign.getCallCenterService().getCampaignController().getDetailsProfileInfo(dialProfile.getId());
            } else {
                detailsProfileInfo = this.campaign.getCallCenterService().getCampaignController().getDefaultDetailsProfileInfo();
            }

            return detailsProfileInfo;
        }
    }

    /**
     * Holds the sections shared by the outbound and autodial formatters, both of which pass a
     * BaseOutboundCampaignMgr.
     */
    private static class CommonOutboundInfoFormatter {
        private final BaseOutboundCampaignMgr campaign;

        CommonOutboundInfoFormatter(BaseOutboundCampaignMgr campaign) {
            Preconditions.checkNotNull(campaign);
            this.campaign = campaign;
        }

        /**
         * List states carry only ids, so each id is resolved to a name through the list storage of
         * the objects cache. That storage is fetched once, before the loop, and the names are
         * joined with commas.
         */
        protected String getCallingList() {
            try {
                StringBuilder strCallingList = new StringBuilder(512);
                strCallingList.append("\n\tCalling Lists: ");
                boolean firstLine = true;
                ObjectStorage<PDListValue> storage = this.campaign.getCallCenterService().getObjectsManager().getCache().getLists();

                for (PDListStateValue listState : this.campaign.getCampaignSettings().getPDListStates()) {
                    if (!firstLine) {
                        strCallingList.append(", ");
                    } else {
                        firstLine = false;
                    }

                    strCallingList.append(storage.getName(listState.getPDListId()));
                }

                return strCallingList.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attemping to get log in getCallingList()", e});
                return "";
            }
        }
    }

    /**
     * Builds the inbound report, which adds DNIS names and session limits but has no dialing
     * options or calling lists.
     */
    private static class InboundInfoFormatter {
        private final InboundCampaignMgr campaign;
        private final CommonInfoFormatter commonInfoFmt;

        InboundInfoFormatter(InboundCampaignMgr campaign) {
            Preconditions.checkNotNull(campaign);
            this.campaign = campaign;
            this.commonInfoFmt = new CommonInfoFormatter(campaign);
        }

        /**
         * The order of sections here is their order in the output. Each section starts with its
         * own newline and tab, so they are joined with no separator.
         */
        public String getCampaignDetailedInfo() {
            return this.getCampaignInfo() + this.commonInfoFmt.getCampaignModeInfo() + this.commonInfoFmt.getMaxNumLines() + this.commonInfoFmt.getMaxNumVivrSessions() + this.commonInfoFmt.getMaxNumUniversalWfSessions() + this.getDNISsInfo() + this.commonInfoFmt.getIvrScriptsInfo() + this.commonInfoFmt.getSkillsInfo() + this.commonInfoFmt.getDetailsProfile();
        }

        protected String getCampaignInfo() {
            return this.commonInfoFmt.getCampaignInfo() + "Inbound";
        }

        /**
         * Joins DNIS names with commas, reading them once into a local list before the header is
         * appended. An exception while reading is logged and drops the whole section.
         */
        private String getDNISsInfo() {
            try {
                StringBuilder strDNISs = new StringBuilder(512);
                List<DNISValue> dniss = this.campaign.getCampaignSettings().getDNISs();
                strDNISs.append("\n\tDNIS: ");
                boolean firstLine = true;

                for (DNISValue dnis : dniss) {
                    if (!firstLine) {
                        strDNISs.append(", ");
                    } else {
                        firstLine = false;
                    }

                    strDNISs.append(dnis.getName());
                }

                strDNISs.trimToSize();
                if (strDNISs.toString().equals("")) {
                    strDNISs.append("N/A");
                }

                return strDNISs.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getDNISs()", e});
                return "";
            }
        }
    }

    /**
     * Builds the autodial report from the common and outbound sections plus its own dialing
     * options and dialer configuration.
     */
    private static class AutodialInfoFormatter {
        private final AutoDialCampaignMgr campaign;
        private final CommonInfoFormatter commonInfoFmt;
        private final CommonOutboundInfoFormatter commonOutboundInfoFmt;

        AutodialInfoFormatter(AutoDialCampaignMgr campaign) {
            Preconditions.checkNotNull(campaign);
            this.campaign = campaign;
            this.commonInfoFmt = new CommonInfoFormatter(campaign);
            // The same campaign is handed to both helpers, since AutoDialCampaignMgr is accepted
            // as both a CampaignMgr and a BaseOutboundCampaignMgr.
            this.commonOutboundInfoFmt = new CommonOutboundInfoFormatter(campaign);
        }

        public String getCampaignDetailedInfo() {
            // The dialer configuration lines come right after the dialing options and use the same
            // two-tab indent, so they read as part of that block.
            return this.getCampaignInfo() + this.commonInfoFmt.getCampaignModeInfo() + this.commonInfoFmt.getMaxNumLines() + this.getDialingOptions() + this.getDialerConfigurationInfo() + this.commonOutboundInfoFmt.getCallingList() + this.commonInfoFmt.getIvrScriptsInfo() + this.commonInfoFmt.getSkillsInfo() + this.commonInfoFmt.getDetailsProfile();
        }

        protected String getCampaignInfo() {
            return this.commonInfoFmt.getCampaignInfo() + "Autodial";
        }

        /**
         * Builds the nested dialing options block. Its sub-lines use two tabs and the strategy
         * details use three.
         */
        private String getDialingOptions() {
            try {
                StringBuilder strAutodialOptions = new StringBuilder(1024);
                strAutodialOptions.append("\n\tDialing options: ");
                strAutodialOptions.append("\n\t\tDialing Mode: ");
                CampaignSettings campaignSettings = this.campaign.getCampaignSettings();
                // Dial modes not listed here append no label, leaving "Dialing Mode: " blank,
                // while the rest of the block is still written.
                switch (this.campaign.getCampaignDialSettings().getDialMode()) {
                    case LIST_PENETRATION:
                    case VERTICAL_DIALING:
                        // The two modes share one case, so the mode is read again to choose the
                        // label.
                        if (this.campaign.getCampaignDialSettings().getDialMode() == CampaignDialMode.LIST_PENETRATION) {
                            strAutodialOptions.append("List Penetration");
                        } else {
                            strAutodialOptions.append("Vertical Dialing");
                        }
                        break;
                    case EXTENDED_STRATEGY:
                        strAutodialOptions.append("Extended Strategy");
                        CallCenterService ccs = this.campaign.getCallCenterService();
                        TimeZone defaultTimeZone = ccs.getConfigManager().getDefaultTimeZone();
                        PhoneUtils.NumberFormat numberFormat = ccs.getConfigManager().getNumberFormat();
                        // Extended strategies are rendered by a shared helper that takes the
                        // service's default time zone, number format, CRM table and disposition
                        // manager, and indents its text with three tabs under the mode line.
                        strAutodialOptions.append(CampaignDialSettingsUtils.buildExtendedStrategiesInfo(
                                campaignSettings.getStrategies(),
                                ccs.getCRMTable(),
                                ccs.getConfigManager().getDispositionManager(),
                                defaultTimeZone,
                                numberFormat,
                                "\t\t\t",
                                this.campaign.getLogger().getLogger()));
                        break;
                }

                strAutodialOptions.append("\n\t\tMinimum duration before redial record (HH:MM): ");
                // CRRT is passed to Date as milliseconds and printed as a time of day in GMT, so
                // the value maps to HH:mm with no local offset. For example, 5400000 ms gives
                // "01:30". Without the GMT zone, the server's zone offset would be added.
                SimpleDateFormat dfCRRT = new SimpleDateFormat("HH:mm");
                dfCRRT.setTimeZone(TimeZone.getTimeZone("GMT"));
                strAutodialOptions.append(dfCRRT.format(new Date(campaignSettings.getCRRT())));
                strAutodialOptions.append("\n\t\tCall analysis: Voice detection level: ");
                // The analyze level is printed in tenths of a second by splitting it into a whole
                // part and a tenths digit. For example, 25 gives 25 / 10 = 2 and 25 - 20 = 5,
                // printed as "2.5 sec".
                int analyzeLevel = this.campaign.getAnalyzeLevel() / 10;
                int fraction = this.campaign.getAnalyzeLevel() - analyzeLevel * 10;
                strAutodialOptions.append(analyzeLevel).append(".").append(fraction).append(" sec");
                strAutodialOptions.append("\n\t\tState Dialing Rules: ");
                // The state dialing rules line depends only on bit 33 of the campaign flags,
                // tested the same way in the outbound report.
                if (FlagsUtil.isSet(campaignSettings.getFlags(), 33)) {
                    strAutodialOptions.append("Follow the restrictions");
                } else {
                    strAutodialOptions.append("N/A");
                }

                return strAutodialOptions.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attempting to get log in getDialingOptionForAutodial()", e});
                return "";
            }
        }


        /**
         * Returns nothing when the dialer configuration is disabled. Otherwise it names the
         * required skill group and the agent status that counts as available. It has no exception
         * handling, so a failure aborts the whole report.
         */
        private String getDialerConfigurationInfo() {
            AutoDialerConfiguration dialerConfiguration = this.campaign.getDialerConfiguration();
            if (!dialerConfiguration.isEnabled()) {
                return "";
            } else {
                StringBuilder strDialerInfo = new StringBuilder(256);
                strDialerInfo.append("\n\t\tDial only when agents are available in the following skill group: ");
                long skillId = dialerConfiguration.getDialerOpts().getSkillId();
                UserGroupFullValue skillValue = this.campaign.getCallCenterService().getObjectsManager().getCache().getSkills().findById(skillId);
                // Falls back to the numeric id when the skills cache has no entry. For example, an
                // unknown skill 42 prints "42".
                String skillName = skillValue != null ? skillValue.getName() : Long.toString(skillId);
                strDialerInfo.append(skillName);
                // Statuses not listed add no status line. LOGGED_IN is the last case, so its
                // missing break changes nothing.
                switch (dialerConfiguration.getDialerOpts().getAgentStatusForCalls()) {
                    case READY_TO_RECEIVE_CALLS:
                        strDialerInfo.append("\n\t\t\tReady to receive calls");
                        break;
                    case READY_TO_RECEIVE_CALLS_OR_BUSY:
                        strDialerInfo.append("\n\t\t\tReady to receive calls or Busy");
                        break;
                    case LOGGED_IN:
                        strDialerInfo.append("\n\t\t\tLogged in");
                }

                return strDialerInfo.toString();
            }
        }
    }

    /**
     * Builds the outbound report. It has no line-limit, session-limit or IVR script sections, and
     * adds max queue time and outbound dialing options instead.
     */
    private static class OutboundInfoFormatter {
        private final OutboundCampaignMgr campaign;
        private final CommonInfoFormatter commonInfoFmt;
        private final CommonOutboundInfoFormatter commonOutboundInfoFmt;

        OutboundInfoFormatter(OutboundCampaignMgr campaign) {
            Preconditions.checkNotNull(campaign);
            this.campaign = campaign;
            this.commonInfoFmt = new CommonInfoFormatter(campaign);
            this.commonOutboundInfoFmt = new CommonOutboundInfoFormatter(campaign);
        }

        public String getCampaignDetailedInfo() {
            return this.getCampaignInfo() + this.commonInfoFmt.getCampaignModeInfo() + this.getMaxQueueTime() + this.getDialingOptions() + this.commonOutboundInfoFmt.getCallingList() + this.commonInfoFmt.getSkillsInfo() + this.commonInfoFmt.getDetailsProfile();
        }

        protected String getCampaignInfo() {
            return this.commonInfoFmt.getCampaignInfo() + "Outbound";
        }

        /**
         * Builds the outbound dialing options. Which lines appear depends on training mode and on
         * whether the dialing mode is PREVIEW, as traced below.
         */
        private String getDialingOptions() {
            try {
                StringBuilder strOutboundOptions = new StringBuilder(1024);
                strOutboundOptions.append("\n\tDialing options: ");
                CampaignAttributes.DialingMode dialingMode = this.campaign.getDialingMode();
                CampaignSettings campaignSettings = this.campaign.getCampaignSettings();
                strOutboundOptions.append("\n\t\tDialingMode: ");
                // In training mode the label is TRAINING, and the dialing mode follows it only for
                // PREVIEW, giving "TRAINING PREVIEW"; any other mode in training prints just
                // "TRAINING". Outside training, the enum's string form is printed.
                if (this.campaign.isTrainingMode()) {
                    strOutboundOptions.append("TRAINING");
                    if (dialingMode == CampaignAttributes.DialingMode.PREVIEW) {
                        strOutboundOptions.append(" ").append(dialingMode);
                    }
                } else {
                    strOutboundOptions.append(dialingMode);
                }

                // Preview campaigns get no dial-mode suffix. For other modes, the suffix is
                // appended on the same line right after the dialing mode.
                if (dialingMode != CampaignAttributes.DialingMode.PREVIEW) {
                    switch (this.campaign.getCampaignDialSettings().getDialMode()) {
                        case LIST_PENETRATION:
                            strOutboundOptions.append(" List Penetration");
                            break;
                        case VERTICAL_DIALING:
                            strOutboundOptions.append(" Vertical Dialing");
                            break;
                        case EXTENDED_STRATEGY:
                            strOutboundOptions.append(" Extended Strategy");
                            CallCenterService ccs = this.campaign.getCallCenterService();
                            TimeZone defaultTimeZone = ccs.getConfigManager().getDefaultTimeZone();
                            PhoneUtils.NumberFormat numberFormat = ccs.getConfigManager().getNumberFormat();
                            strOutboundOptions.append(CampaignDialSettingsUtils.buildExtendedStrategiesInfo(
                                    campaignSettings.getStrategies(),
                                    ccs.getCRMTable(),
                                    ccs.getConfigManager().getDispositionManager(),
                                    defaultTimeZone,
                                    numberFormat,
                                    "\t\t\t",
                                    this.campaign.getLogger().getLogger()));
                            break;
                    }
                }

                // Priority and ratio are printed for every outbound campaign, using
                // StringBuilder's default text for their types.
                strOutboundOptions.append("\n\t\tCampaign priority: ").append(campaignSettings.getDialingPriority());
                strOutboundOptions.append("\n\t\tCampaign ratio: ").append(campaignSettings.getDialingRatio());
                strOutboundOptions.append("\n\t\tMinimum duration before redial record (HH:MM): ");
                SimpleDateFormat dfCRRT = new SimpleDateFormat("HH:mm");
                dfCRRT.setTimeZone(TimeZone.getTimeZone("GMT"));
                strOutboundOptions.append(dfCRRT.format(new Date(campaignSettings.getCRRT())));
                // The call-to-agent ratio appears only for POWER campaigns outside training,
                // printed with Double.toString. For example, 1.5 gives "1.5".
                if (!this.campaign.isTrainingMode() && dialingMode == CampaignAttributes.DialingMode.POWER) {
                    String c2a = Double.toString(campaignSettings.getLine2Agent());
                    strOutboundOptions.append("\n\t\tCall(s) to agent ratio: ").append(c2a);
                }

                // Drop monitoring, call analysis and the two action lines apply only to live
                // dialing that is not preview, so training and preview campaigns skip this whole
                // group.
                if (!this.campaign.isTrainingMode() && dialingMode != CampaignAttributes.DialingMode.PREVIEW) {
                    strOutboundOptions.append("\n\t\tMonitor Dropped Call Percentage: ");
                    if (this.campaign.monitorDropLevel()) {
                        strOutboundOptions.append(this.campaign.getMonitorLevel()).append("%");
                    } else {
                        strOutboundOptions.append("N/A");
                    }

                    strOutboundOptions.append("\n\t\tCall analysis: ");
                    // Voice detection being off takes precedence over the analyze level. A level
                    // of exactly 1 means fax detection only, and any other level is shown in
                    // seconds. For example, 35 gives "3.5 sec".
                    if (!isVoiceDetectionEnabled(campaignSettings)) {
                        strOutboundOptions.append("Off");
                    } else if (this.campaign.getAnalyzeLevel() == 1) {
                        strOutboundOptions.append("Fax detection only");
                    } else {
                        strOutboundOptions.append("Fax and Answering machine: ");
                        int analyzeLevel = this.campaign.getAnalyzeLevel() / 10;
                        int fraction = this.campaign.getAnalyzeLevel() - analyzeLevel * 10;
                        strOutboundOptions.append(analyzeLevel).append(".").append(fraction).append(" sec");
                    }

                    strOutboundOptions.append("\n\t\tAction on Answering Machine Detection: ");
                    // Both actions are decoded from the same flags value. An action not listed
                    // appends nothing after its label.
                    switch (CampaignAttributes.OnAnswerMachineAction.getAction(campaignSettings.getFlags())) {
                        case HANGUP:
                            strOutboundOptions.append("Abandon");
                            break;
                        case PLAY_PROMPT:
                            strOutboundOptions.append("Play Prompt");
                            break;
                        case START_IVR:
                            strOutboundOptions.append("Play IVR Script");
                    }

                    strOutboundOptions.append("\n\t\tAction on Max Queue Time Expiration: ");
                    switch (CampaignAttributes.OnQueueTimeoutAction.getAction(campaignSettings.getFlags())) {
                        case HANGUP:
                            strOutboundOptions.append("Abandon");
                            break;
                        case PLAY_PROMPT:
                            strOutboundOptions.append("Play Prompt");
                            break;
                        case START_IVR:
                            strOutboundOptions.append("Play IVR Script");
                    }
                }

                // The state dialing rules and DNC lines are printed for every outbound campaign,
                // including training and preview ones, each decided by its own flag bit.
                strOutboundOptions.append("\n\t\tState Dialing Rules: ");
                if (FlagsUtil.isSet(campaignSettings.getFlags(), 33)) {
                    strOutboundOptions.append("Follow the restrictions");
                } else {
                    strOutboundOptions.append("N/A");
                }

                strOutboundOptions.append("\n\t\tDo not Use DNC List: ");
                if (FlagsUtil.isSet(campaignSettings.getFlags(), 39)) {
                    strOutboundOptions.append("On");
                } else {
                    strOutboundOptions.append("Off");
                }

                // Preview options are checked in order: unlimited time first, then immediate
                // dialing, and otherwise a time limit with its timeout action. An unlimited flag
                // therefore hides the other two.
                if (dialingMode == CampaignAttributes.DialingMode.PREVIEW) {
                    strOutboundOptions.append("\n\tPreview Options:");
                    if (FlagsUtil.isSet(campaignSettings.getFlags(), 37)) {
                        strOutboundOptions.append("\n\t\tUnlimited Preview Time");
                    } else if (CampaignUtils.isPreviewDialImmediately(campaignSettings.getFlags())) {
                        strOutboundOptions.append("\n\t\tDial Immediatelly");
                    } else {
                        strOutboundOptions.append("\n\t\tLimit Preview Time (MM:SS): ");
                        // Max preview time is passed to Date as milliseconds and shown as minutes
                        // and seconds in GMT. For example, 150000 gives "02:30".
                        SimpleDateFormat dfPreview = new SimpleDateFormat("mm:ss");
                        dfPreview.setTimeZone(TimeZone.getTimeZone("GMT"));
                        strOutboundOptions.append(dfPreview.format(new Date(this.campaign.getMaxPreviewTime())));
                        strOutboundOptions.append("\n\t\tAction On Timeout: ");
                        if (FlagsUtil.isSet(campaignSettings.getFlags(), 35)) {
                            strOutboundOptions.append("Dial Number");
                        } else {
                            strOutboundOptions.append("Switch Agent to Not Ready");
                        }
                    }
                }

                return strOutboundOptions.toString();
            } catch (Exception e) {
                this.campaign.getLogger().error(new Object[]{"Error while attemping to get log in getDialingOptionForOutbound()", e});
                return "";
            }
        }

        /**
         * This uses com.syratec.util.FlagsUtil, not the imported com.syratec.inf.interfaces.FlagsUtil
         * used for the other flag checks. Bit 16 is read from the same flags value.
         */
        private static boolean isVoiceDetectionEnabled(CampaignSettings campaignSettings) {
            return com.syratec.util.FlagsUtil.isSet(campaignSettings.getFlags(), 16);
        }

        /**
         * Queue timeout is treated as seconds. Multiplying by 1000L makes the product a long
         * before Date sees it, so large values do not overflow int, and GMT keeps the mm:ss text
         * free of zone offsets. For example, 90 gives "01:30". Failures here are logged as a
         * warning, not an error.
         */
        private String getMaxQueueTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                return "\n\tMax queue time: " + dateFormat.format(new Date(this.campaign.getCampaignSettings().getQueueTimeout() * 1000L));
            } catch (Exception e) {
                this.campaign.getLogger().warn(new Object[]{"Error while attempting to get log in getMaxQueueTime()" + e});
                return "";
            }
        }
    }
}
