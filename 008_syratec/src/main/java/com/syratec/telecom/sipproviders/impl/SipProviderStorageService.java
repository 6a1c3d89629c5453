/*
 * Keeps an in-memory copy of the SIP provider records from the database and uses it to look up
 * providers by group name and to run each provider's inbound and outbound AMP scripts on SIP
 * traffic. sync() reads every provider record, compiles the enabled AMP scripts through
 * createSipProviderData, and builds two new maps: one keyed by provider ID and one keyed by group
 * name. It then swaps both volatile fields, so readers never see a half-built map. Syncs run once
 * at startup and again whenever a SyncSipProvidersMessage arrives through DCCom, on a
 * single-purpose executor. In simulator All-In-One mode no providers are loaded, and the AMP
 * methods return empty results.
 */
package com.syratec.telecom.sipproviders.impl;

import com.syratec.concurrent.BoundedThreadPoolExecutor;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.HostRole;
import com.syratec.inf.SyncSipProvidersMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CodecProfileValue;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.SipProviderInboundPatternsValue;
import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.inf.interfaces.SipProviderValue;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.asterisk.AsteriskSipService;
import com.syratec.telecom.sipproviders.AmpException;
import com.syratec.telecom.sipproviders.SipProviderNotFoundException;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.telecom.sipproviders.SipProviderUtils;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.FlagsUtil;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.script.CompiledScript;
import javax.script.ScriptException;

import org.jboss.logging.Logger;

/**
 * Storage for SIP Providers.
 */
@VccService(name = "SipProviderStorage",
        roles = "core",
        dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = SipProviderStorageService.OBJECT_NAME, description = "Storage for configuration of SIP Providers.")
public class SipProviderStorageService implements SipProviderStorage, DCComMessageListener
{
    // JMX object name under which the @MBean exposes the sync() and show() operations.
    public static final String OBJECT_NAME = "five9.telecom.sipproviders:service=SipProviderStorage";

    @Inject
    private Logger log;
    @Inject
    private DCComProvider dcComProvider;

    // Replaced as a whole by each sync, never changed in place. sync() reads the previous map to
    // find each provider's old scripts so that unchanged ones are not recompiled, and show() reads
    // it to list providers.
    private volatile Map<Long, SipProviderData> sipProviders;      // map by provider ID to AMP scripts
    // Also replaced as a whole by each sync. Several group names can point to the same
    // SipProviderData, because a provider is stored under its inbound group and under each of its
    // outbound groups.
    private volatile Map<String, SipProviderData> sipProvidersGroups;   // map by group name to AMP scripts
    // Runs the syncs triggered by DCCom messages off the listener's thread. It is created in
    // startService and shut down in stopService.
    private ExecutorService serialExecutor;

    // Computed once in startService before the first sync. When true, sync() loads nothing and the
    // AMP methods skip processing.
    private boolean isSimulatorModeAllInOne;

    // Result of compiling one AMP script. After a failure, compilationException holds the error
    // and script is null. After a success, compilationException is null.
    static class AmpScript
    {
        public final ScriptException compilationException;
        public final CompiledScript script;

        AmpScript(ScriptException compilationException, CompiledScript script)
        {
            this.compilationException = compilationException;
            this.script = script;
        }
    }

    // Immutable bundle of a provider record and its compiled scripts. A null script field means
    // the matching AMP flag is off or the script text is empty.
    static class SipProviderData
    {
        public final SipProviderValue value;

        public final AmpScript inboundAmpScript;
        public final AmpScript outboundAmpScript;

        SipProviderData(SipProviderValue value, AmpScript inboundAmpScript, AmpScript outboundAmpScript)
        {
            this.value = value;
            this.inboundAmpScript = inboundAmpScript;
            this.outboundAmpScript = outboundAmpScript;
        }
    }

    // Matches strings that are empty or contain only whitespace, so blank scripts are treated as
    // unset.
    private static final Pattern EMPTY_REGEX_PATTERN = Pattern.compile("^\\s*$");

    // Returns null when there is no script. It returns the old compiled result unchanged when the
    // text equals the old text, and otherwise compiles the new text. Compile errors are logged and
    // stored rather than thrown.
    private AmpScript compileAmpScript(String newScript, String oldScript, AmpScript oldCompiledScript)
    {
        // Null or blank text yields null, which callers treat as "script not set".
        if (newScript == null || EMPTY_REGEX_PATTERN.matcher(newScript).matches()) return null;

        // Reuses the previous result for identical text, including a stored compilation failure,
        // so an unchanged broken script is not compiled again.
        if (newScript.equals(oldScript))
        {
            return oldCompiledScript;
        }
        try
        {
            return new AmpScript(null, SipProviderUtils.getAmpProcessor().compile(newScript));
        }
        catch(ScriptException e)
        {
            log.warn(
                "Exception when the following compiling AMP script (AMP processing will be skipped)\n" +
                "------- SCRIPT BEGIN -------\n" +
                newScript +
                "\n-------- SCRIPT END --------", e);
            // Capturing the failure lets sync() carry on with the other providers. The stored
            // error is raised later as an AmpException from every call that tries to use this
            // script.
            return new AmpScript(e, null);
        }
    }

    // Builds the cached data for one provider, compiling only the scripts whose flags are set.
    // When oldData holds a script for the same direction, its old text and compiled form are
    // passed on so that compileAmpScript can reuse them.
    private SipProviderData createSipProviderData(SipProviderValue newValue, SipProviderData oldData)
    {
        AmpScript inboundScript = null;
        AmpScript outboundScript = null;

        // flag bit 25: inbound AMP processing enabled
        if (FlagsUtil.isSet(newValue.getFlags(), 25))
        {
            // The old text is passed only when an old compiled entry exists. Otherwise null is
            // passed and the script is always compiled fresh.
            if (oldData != null && oldData.inboundAmpScript != null)
            {
                inboundScript = compileAmpScript(newValue.getInboundAmpScript(), oldData.value.getInboundAmpScript(), oldData.inboundAmpScript);
            }
            else
            {
                inboundScript = compileAmpScript(newValue.getInboundAmpScript(), null, null);
            }
        }

        // flag bit 26: outbound AMP processing enabled
        if (FlagsUtil.isSet(newValue.getFlags(), 26))
        {
            if (oldData != null && oldData.outboundAmpScript != null)
            {
                outboundScript = compileAmpScript(newValue.getOutboundAmpScript(), oldData.value.getOutboundAmpScript(), oldData.outboundAmpScript);
            }
            else
            {
                outboundScript = compileAmpScript(newValue.getOutboundAmpScript(), null, null);
            }
        }

        return new SipProviderData(newValue, inboundScript, outboundScript);
    }

    // Plain map lookup with no fallback to "default". A null or unknown group returns null.
    private SipProviderData getData(String groupName)
    {
        return sipProvidersGroups.get(groupName);
    }

    @Override
    public SipProviderValue getValue(String groupName)
    {
        // Only this accessor maps a null group to "default". The AMP methods look up null as it
        // is, which finds nothing because sync() never stores a null key.
        if (groupName==null)
        {
            groupName = "default";
        }

        SipProviderData data = getData(groupName);
        return data != null ? data.value : null;
    }

    @Override
    public Collection<String> getGroupList()
    {
        // Read-only view over the key set of the map current at call time. A later sync assigns a
        // new map, so the view keeps showing the older keys.
        return Collections.unmodifiableSet(sipProvidersGroups.keySet());
    }

    @Override
    public Map<String, String> doInboundAmpProcessing(String groupName, String sipMessageText) throws SipProviderNotFoundException, AmpException
    {
        // Returns before any lookup, because in this mode sync() never filled the maps.
        if (isSimulatorModeAllInOne)
        {
            return Collections.emptyMap();  // skip it in Simulator Mode
        }

        log.debug("Inbound AMP processing: groupName=" + groupName);
        if(log.isTraceEnabled())
        {
            log.trace("Inbound AMP processing: sipMessage:\n" +
                "------- SIP MESSAGE BEGIN -------\n" +
                sipMessageText +
                "\n-------- SIP MESSAGE END --------");
        }

        // The group is used as given. For example, a null group finds no entry and leads to
        // SipProviderNotFoundException.
        SipProviderData data = getData(groupName);
        if(data == null)
        {
            throw new SipProviderNotFoundException("Unable to find SIP provider by group name '" + groupName + "'");
        }

        AmpScript ampScript = data.inboundAmpScript;
        if(ampScript != null)
        {
            // A script that failed to compile during sync makes every call fail the same way until
            // a sync brings new text.
            if(ampScript.compilationException != null)
            {
                throw new AmpException("Script compilation error", ampScript.compilationException);
            }
            try
            {
                // A stored compiled script is run directly. When the compiled form is null, the
                // raw script text from the provider value is handed to the processor instead.
                if (ampScript.script != null)
                {
                    return SipProviderUtils.getAmpProcessor().doInboundProcessing(ampScript.script, sipMessageText);
                }
                else    // dynamically compiled script
                {
                    return SipProviderUtils.getAmpProcessor().doInboundProcessing(data.value.getInboundAmpScript(), sipMessageText);
                }
            }
            catch(ScriptException e)
            {
                // Runtime script errors are wrapped so callers deal only with AmpException and
                // SipProviderNotFoundException.
                throw new AmpException("Error execution script", e);
            }
        }
        else
        {
            log.debug("Inbound AMP processing: script is not set - skipped");
            // With no script configured, processing becomes a no-op that returns an empty result
            // instead of failing.
            return Collections.emptyMap();
        }
    }

    @Override
    public boolean isOutboundAmpProcessingPossible(String groupName)
    {
        if(isSimulatorModeAllInOne)
        {
            return false;
        }

        SipProviderData data = getData(groupName);
        if(data != null)
        {
            // True whenever a script entry exists, even one that failed to compile. In that case
            // doOutboundAmpProcessing still throws AmpException.
            return data.outboundAmpScript != null;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Multimap<String, String> doOutboundAmpProcessing(String groupName, Map<String, String> vars) throws SipProviderNotFoundException, AmpException
    {
        if (isSimulatorModeAllInOne)
        {
            // A new empty multimap is returned each time, so callers may fill it in.
            return LinkedListMultimap.create();  // skip it in Simulator Mode
        }

        log.debug("Outbound AMP processing: groupName=" + groupName);

        SipProviderData data = getData(groupName);
        if (data == null)
        {
            throw new SipProviderNotFoundException("Unable to find SIP provider by group name '" + groupName + "'");
        }

        AmpScript ampScript = data.outboundAmpScript;
        if (ampScript != null)
        {
            if (ampScript.compilationException != null)
            {
                throw new AmpException("Script compilation error", ampScript.compilationException);
            }
            try
            {
                if (ampScript.script != null)
                {
                    return SipProviderUtils.getAmpProcessor().doOutboundProcessing(ampScript.script, vars);
                }
                else    // dynamically compiled script
                {
                    return SipProviderUtils.getAmpProcessor().doOutboundProcessing(data.value.getOutboundAmpScript(), vars);
                }
            }
            catch (ScriptException e)
            {
                throw new AmpException("Error execution script", e);
            }
        }
        else
        {
            log.debug("Outbound AMP processing: script is not set - skipped");
            return LinkedListMultimap.create();
        }
    }

    // Being synchronized stops an MBean-triggered sync and an executor-triggered sync from
    // building maps at the same time. Readers are not blocked, because they only read the volatile
    // fields.
    @MBeanOperation(description = "Sync to SIP providers DB configuration.", impactType = MBeanOperation.ImpactType.ACTION)
    public synchronized String sync() throws Exception
    {
        if(isSimulatorModeAllInOne)
        {
            return "We are in simulator mode (All-In-One) - skip loading SIP providers";
        }

        // Loads every provider record. A failure here throws before any field is assigned, so the
        // previous maps stay in use.
        Collection<?> values = LocalHomes.getSipProviderHome(false).getAllValues();

        Map<Long, SipProviderData> newSipProviders = new HashMap<Long, SipProviderData>();
        Map<String, SipProviderData> newSipProvidersGroups = new HashMap<String, SipProviderData>();

        for(Iterator<?> it = values.iterator(); it.hasNext(); )
        {
            SipProviderValue sipProv = (SipProviderValue)it.next();
            // Looks up the previous data by provider ID, which lets compileAmpScript reuse the
            // earlier compiled scripts.
            SipProviderData data = createSipProviderData(sipProv, sipProviders != null ? sipProviders.get(sipProv.getId()) : null);
            newSipProviders.put(sipProv.getId(), data);

            String inboundGrp = sipProv.getGrp();
            // A null or empty inbound group is stored under "default", the same name getValue uses
            // for a null group.
            if(inboundGrp == null || inboundGrp.length() == 0)
            {
                inboundGrp = "default";
            }
            newSipProvidersGroups.put(inboundGrp, data);

            // Each outbound group also maps to this provider, and a later put replaces an earlier
            // one. For example, if provider 1 has groups ["a"] and provider 2, read after it, has
            // groups ["a"], then "a" ends up pointing to provider 2.
            for(String outboundGrp: sipProv.getGroups())
            {
                if(outboundGrp == null || outboundGrp.length() == 0)
                {
                    outboundGrp = "default";
                }
                newSipProvidersGroups.put(outboundGrp, data);
            }
        }

        // Both maps are published only after every record has been processed. Readers use the
        // group map, which is switched in one assignment.
        sipProviders = newSipProviders;
        sipProvidersGroups = newSipProvidersGroups;

        // Counts database records, not group names. The group map can be larger or smaller than
        // this count.
        return String.valueOf(values.size()) + " SIP provider(s) loaded\n";
    }

    // Prints a string in double quotes, or prints defValue unquoted when the string is null.
    private static void appendVal(StringBuilder out, String val, String defValue)
    {
        if(val == null)
        {
            out.append(defValue);
        }
        else
        {
            out.append('"').append(val).append('"');
        }
    }

    // Prints a non-null value through its toString without quotes. For null it prints defValue,
    // followed by postfix when one is given.
    private static void appendVal(StringBuilder out, Object val, String postfix, String defValue)
    {
        if(val == null)
        {
            out.append(defValue);
            if(postfix != null)
            {
                out.append(postfix);
            }
        }
        else
        {
            out.append(val);
        }
    }

    // In MULTILINE mode, each find() captures one line without its terminator. show() uses this to
    // indent multi-line text four spaces.
    private static final Pattern LINE_REGEX_PATTERN = Pattern.compile("^(.*)$", Pattern.MULTILINE);

    // Builds a human-readable report with one block per provider, followed by the
    // group-to-provider mapping.
    @MBeanOperation(description = "Show SIP providers.", impactType = MBeanOperation.ImpactType.INFO)
    public String show() throws Exception
    {
        // Copies both volatile fields into locals once, so the whole report uses one pair of maps
        // even if a sync swaps them during the build.
        Map<Long, SipProviderData> sipProviders = this.sipProviders;
        Map<String, SipProviderData> sipProvidersGroups = this.sipProvidersGroups;

        StringBuilder out = new StringBuilder(1024);
        out.append("Number of SIP providers: ").append(sipProviders.size()).append("\n\n");
        for(SipProviderData data: sipProviders.values())
        {
            SipProviderValue value = data.value;
            out.append("SIP provider \"").append(value.getName()).append("\" {");

                out.append("\n  ID: ").append(value.getId());

                    out.append("\n  Inbound Group: ");
                    appendVal(out, value.getGrp(), "\"default\"");

                    out.append("\n  Outbound Groups: ");
                    Collection<String> outboundGroups = value.getGroups();
                    // An empty outbound group list prints "[n/a]". Null entries print as
                    // "default", matching how sync() stores them.
                    if(outboundGroups.isEmpty())
                    {
                        out.append("[n/a]");
                    }
                    else
                    {
                        boolean first = true;
                        for(String grp: outboundGroups)
                        {
                            if(!first)
                            {
                                out.append(", ");
                            }
                            else
                            {
                                first = false;
                            }

                            appendVal(out, grp, "\"default\"");
                        }
                    }

                    out.append("\n  Inbound Trunks: ");
                    Collection<String> inboundTrunks = value.getInboundTrunks();
                    if (inboundTrunks.isEmpty())
                    {
                        out.append("[n/a]");
                    }
                    else
                    {
                        boolean first = true;
                        for (String name : inboundTrunks)
                        {
                            if (!first)
                            {
                                out.append(", ");
                            }
                            else
                            {
                                first = false;
                            }

                            appendVal(out, name, "\"default\"");
                        }
                    }

                    // A value of zero or less prints as unlimited.
                    if(value.getChannels() > 0)
                    {
                        out.append("\n  Max Channels: ").append(value.getChannels());
                    }
                    else
                    {
                        out.append("\n  Max Channels: [infinitely]");
                    }

                    out.append("\n  Flags: ").append(value.getFlags());

                    out.append("\n  Login: ");
                    appendVal(out, value.getLogin(), "[not set]");

                    out.append("\n  From User: ");
                    appendVal(out, value.getFromUser(), "[not set]");

                    out.append("\n  From Domain: ");
                    appendVal(out, value.getFromDomain(), "[not set]");

                    out.append("\n  To Domain: ");
                    appendVal(out, value.getToDomain(), "[not set]");

                    out.append("\n  Codec Profile: ");
                    CodecProfileValue cpVal = value.getCodecProfile();
                    // A missing codec profile prints a default CodecProfile, and a null ptime is
                    // passed as 0.
                    if (cpVal == null)
                    {
                        out.append(new CodecProfile());
                    }
                    else
                    {
                        Integer ptime = cpVal.getPTime();
                        out.append(new CodecProfile(cpVal.getCodecs(), ptime == null ? 0 : ptime, cpVal.getFlags(), cpVal.getRfc2833PType(), cpVal.getCryptoSuites()));
                    }

                    out.append("\n  Inbound Delay: ");
                    appendVal(out, value.getInboundDelayMs(), " ms", "[not set]");

                    // The ping method is shown only when pinging is enabled, with "OPTIONS"
                    // printed when none is set.
                    if(value.getPingInterval() > 0)
                    {
                        out.append("\n  Ping Interval: ").append(value.getPingInterval()).append(" s");

                        out.append("\n  Ping Method: ");
                        appendVal(out, value.getPingMethod(), "\"OPTIONS\"");
                    }
                    else
                    {
                        out.append("\n  Ping Interval: [disabled]");
                    }

                    // Zero or a negative value is shown as disabled.
                    if(value.getCps() > 0)
                    {
                        out.append("\n  CPS: ").append(value.getCps()).append(" calls/sec");
                    }
                    else
                    {
                        out.append("\n  CPS: [disabled]");
                    }

                    if(data.inboundAmpScript != null)
                    {
                        String info;
                        // The label mirrors the three AmpScript states. An entry with neither an
                        // error nor a compiled script prints as "non-compilable".
                        if(data.inboundAmpScript.compilationException != null)
                        {
                            info = "compilation error";
                        }
                        else if(data.inboundAmpScript.script == null)
                        {
                            info = "non-compilable";
                        }
                        else
                        {
                            info = "successfully compiled";
                        }
                        out.append("\n  Inbound AMP script (").append(info).append("): {");

                            // Prints the provider's current script text line by line, indented
                            // inside the braces.
                            Matcher m = LINE_REGEX_PATTERN.matcher(value.getInboundAmpScript());
                            while(m.find())
                            {
                                out.append("\n    ").append(m.group(1));
                            }

                        out.append("\n  }");

                        if(data.inboundAmpScript.compilationException != null)
                        {
                            out.append("\n  Inbound AMP script compilation exception: {");

                                // The full stack trace of the stored compilation error is printed
                                // with the same indentation.
                                m = LINE_REGEX_PATTERN.matcher(ExceptionUtils.stackTrace2str(data.inboundAmpScript.compilationException));
                                while(m.find())
                                {
                                    out.append("\n    ").append(m.group(1));
                                }

                            out.append("\n  }");
                        }
                    }
                    else
                    {
                        out.append("\n  Inbound AMP script: [not set]");
                    }

                    if(data.outboundAmpScript != null)
                    {
                        String info;
                        if(data.outboundAmpScript.compilationException != null)
                        {
                            info = "compilation error";
                        }
                        else if(data.outboundAmpScript.script == null)
                        {
                            info = "non-compilable";
                        }
                        else
                        {
                            info = "successfully compiled";
                        }
                        out.append("\n  Outbound AMP script (").append(info).append("): {");

                            Matcher m = LINE_REGEX_PATTERN.matcher(value.getOutboundAmpScript());
                            while(m.find())
                            {
                                out.append("\n    ").append(m.group(1));
                            }

                        out.append("\n  }");

                        if(data.outboundAmpScript.compilationException != null)
                        {
                            out.append("\n  Outbound AMP script compilation exception: {");

                                m = LINE_REGEX_PATTERN.matcher(ExceptionUtils.stackTrace2str(data.outboundAmpScript.compilationException));
                                while(m.find())
                                {
                                    out.append("\n    ").append(m.group(1));
                                }

                            out.append("\n  }");
                        }
                    }
                    else
                    {
                        out.append("\n  Outbound AMP script: [not set]");
                    }

                    out.append("\n  Inbound Patterns: {\n");
                    SipProviderInboundPatternsValue[] inPatterns = value.getSipProviderInboundPatternss();
                    // Patterns are sorted by their natural ordering before printing, so the order
                    // does not depend on storage order.
                    Arrays.sort(inPatterns);
                    for(SipProviderInboundPatternsValue val: inPatterns)
                    {
                        out.append("    ").append(val.getPattern()).append(" => ").append(val.getOutput())
                            .append('\n');
                    }

                    out.append("  }\n  Outbound Patterns: {\n");
                    SipProviderPatternsValue[] patterns = value.getSipProviderPatternss();
                    Arrays.sort(patterns);
                    for(SipProviderPatternsValue val: patterns)
                    {
                        out.append("    ").append(val.getPattern()).append(" => ").append(val.getOutput())
                            .append('\n');
                    }
                    out.append("  }\n");

            out.append("}\n");
        }

        // Several group keys can name the same provider, so this section can be longer or shorter
        // than the provider list above.
        out.append("\nSIP provider groups map [size: ").append(sipProvidersGroups.size()).append("]:\n");
        for(Map.Entry<String, SipProviderData> e: sipProvidersGroups.entrySet())
        {
            SipProviderValue value = e.getValue().value;

            out.append('"').append(e.getKey())
                .append("\" => ");

            out.append(value.getName()).append(" [ID: ");
            out.append(value.getId()).append("]\n");
        }

        return out.toString();
    }

    // Startup order: decide whether simulator mode applies, sync once, create the executor, then
    // register for DCCom messages. Registering last means no message can reach onDCComMessage
    // before serialExecutor exists.
    @PostConstruct
    private void startService() throws Exception
    {
        log.info("Starting");

        // Simulator mode requires both the Asterisk telephony role on this host and the Asterisk
        // SIP service being in use.
        isSimulatorModeAllInOne = EJBUtils.getThisHost(false).hasRole(HostRole.TELEPHONY_ASTERISK) &&
            AsteriskSipService.useAsteriskSipService();
        if(isSimulatorModeAllInOne)
        {
            log.info("We are in simulator mode (All-In-One) - no SIP prvoiders will be loaded");

        }

        // The first load runs on the startup thread, so a failure here throws out of startService.
        sync();

        ThreadFactory threadfactory = F9ThreadFactoryFactory.newThreadFactory("SipProviderStorage", "SipProviderStorage.sync-");
        this.serialExecutor = new BoundedThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, threadfactory);

        dcComProvider.addListener(this);

        log.info("Started");
    }

    @PreDestroy
    private void stopService()
    {
        log.info("Stopping");

        // The listener is removed before the executor is shut down, so no new sync can be queued
        // onto a stopped executor.
        dcComProvider.removeListener(this);

        if (this.serialExecutor != null)
        {
            // Stops the executor without waiting. A sync that is running may be interrupted, and
            // queued syncs are dropped.
            this.serialExecutor.shutdownNow();
        }

        log.info("Stopped");
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostName, final Serializable message)
    {
        // Any other message type is ignored.
        if (message instanceof SyncSipProvidersMessage)
        {
            // The sync is handed to the executor so that the database load and the compiling
            // happen off the DCCom delivery thread.
            serialExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    log.info("SyncSipProvidersMessage received, start sync...");
                    try
                    {
                        sync();
                        log.info("SyncSipProviders - Done");
                    }
                    catch (Throwable e)
                    {
                        // Every failure is logged and swallowed so the executor thread keeps
                        // working. Because sync() swaps the maps only after a full pass, a failed
                        // sync leaves the previous data in use.
                        log.error("Exception when syncing SIP providers", e);
                    }
                }
            });
        }
    }

}
