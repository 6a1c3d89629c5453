/*
 * Deletes a domain's stored static TTS prompt records that no static TTS prompt in the domain's
 * IVR scripts still uses. Script ids are fetched and grouped into pages of 50, and each page is
 * loaded by id range and unmarshalled. Every static TTS item in every module prompt is rendered to
 * speech XML with the script's default voice and the given domain voice map. It is then hashed
 * with StaticTts.promptNameForSpeech, which rebuilds the names under which records were stored.
 * Each record whose name is not in that set is removed, and the number removed is returned.
 */
package com.syratec.ivr.common.media;

import com.syratec.cc.interfaces.IvrScriptLocalHome;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.TtsPromptLocal;
import com.syratec.cc.interfaces.TtsPromptLocalHome;
import com.syratec.cc.interfaces.TtsPromptUtil;
import com.syratec.cc.interfaces.TtsPromptValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.Module;
import com.syratec.tts.elements.Utils;
import com.syratec.util.Pair;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jboss.logging.Logger;

public class StaticTtsCleaner {
    private final static int IVR_PAGE_LENGTH = 50;

    private final long domainId;
    private final long partitionId;
    private final Map<String, TtsVoiceValue> defaultDomainTtsVoices;

    private Logger log = Logger.getLogger(StaticTtsCleaner.class);

    /**
     * Null domain or partition ids fail right away. The voices map is stored as given and only
     * passed on to XML rendering.
     */
    public StaticTtsCleaner(Long domainId, Long partitionId, Map<String, TtsVoiceValue> voices) {
        if (domainId == null || partitionId == null) {
            throw new NullPointerException("Could not create static tts cleaner from NULL domain or partition id");
        }
        this.domainId = domainId;
        this.partitionId = partitionId;
        defaultDomainTtsVoices = voices;
    }

    /**
     * Returns how many records were removed. On any exception the error is logged and the count
     * reached so far is returned, so a failure during deletion can leave some records removed.
     */
    public int clean() {
        HashSet<String> usefulPrompts = new HashSet<String>();
        int count = 0;
        try {
            log.debug("Going to search static TTS prompts in IVRs");
            IvrScriptLoader loader = getIvrScriptLoader();
            loader.load();
            while (loader.hasElements()) {
                collectPromptsUsedByScripts(usefulPrompts, loader.next());
            }
            log.debug("Got " + usefulPrompts.size() + " useful tts prompts");

            ArrayList<TtsPromptLocal> existingPrompts = new ArrayList<TtsPromptLocal>();
            TtsPromptLocalHome ttsPromptLH = TtsPromptUtil.getLocalHome(partitionId);
            existingPrompts.addAll(ttsPromptLH.findByDomainId(domainId));

            // Prompt names are recomputed from the current scripts and default voices. A script
            // that fails to parse stops the run before any prompt is deleted.
            for (TtsPromptLocal promptLocal : existingPrompts) {
                TtsPromptValue promptValue = promptLocal.getTtsPromptValue();
                if (!usefulPrompts.contains(promptValue.getName())) {
                    log.debug("TTS prompt " + promptValue.getName() + " is not used, going to delete");
                    promptLocal.remove();
                    count++;
                }
            }
        } catch (Exception e) {
            log.error("Error while cleaning up static tts prompts.", e);
        }
        return count;
    }

    @VisibleForTesting
    IvrScriptLoader getIvrScriptLoader() {
        // The script home is fetched lazily through the supplier when load() runs. Tests can
        // override this method to supply their own loader.
        return new IvrScriptLoader(domainId, () -> IvrScriptUtil.getLocalHome(partitionId));
    }

    private void collectPromptsUsedByScripts(HashSet<String> usefulPrompts, Collection<IvrScriptValue> scripts) {
        for (IvrScriptValue scriptValue : scripts) {
            try {
                log.debug("Got script " + scriptValue.getName());
                IVRScript script = null;
                script = IVRSerializer.getInstance().unmarshall(scriptValue);
                for (Module module : script.getModules()) {
                    Collection<CompoundPrompt> prompts = module.getData().getPromptsUsedInModule();
                    if (prompts != null) {
                        for (CompoundPrompt compPrompt : prompts) {
                            for (PromptItem promptItem : compPrompt.getItems()) {
                                if (promptItem instanceof TTSPrompt && ((TTSPrompt) promptItem).isStatic()) {
                                    TTSPrompt ttsPrompt = (TTSPrompt) promptItem;
                                    // The XML must be built exactly as it was when the prompt was
                                    // generated. Otherwise the hash differs and a prompt in use
                                    // would be deleted as unused.
                                    SecureValue speechXml = Utils.elementToXml(
                                            ttsPrompt.getSpeech(),
                                            script.getDefaultProps().getDefaultTtsVoice(),
                                            defaultDomainTtsVoices);
                                    String promptName = StaticTts.promptNameForSpeech(speechXml);
                                    log.debug("Got TTS speech\n" + speechXml + "\n corresponding prompt name: " + promptName);
                                    usefulPrompts.add(promptName);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Error occured during cleaning up scripts. Problemmatic script id: " + scriptValue.getId(), e);
                // The failure is rethrown so that clean() stops. A skipped script could otherwise
                // hide prompts that are still in use.
                throw new IllegalStateException("Could not collect prompts of script id: " + scriptValue.getId(), e);
            }
        }
    }

    @VisibleForTesting
    static class IvrScriptLoader {
        private final long domainId;
        private final Supplier<IvrScriptLocalHome> localHomeSupplier;
        private IvrScriptLocalHome localHome;
        private LinkedList<Pair<Long, Long>> idsPairs = new LinkedList<>();

        IvrScriptLoader(long domainId, Supplier<IvrScriptLocalHome> supplier) {
            this.domainId = domainId;
            localHomeSupplier = supplier;
        }

        /**
         * Without load(), hasElements() is false and localHome stays null. An empty or null id
         * list leaves no pages.
         */
        void load() {
            localHome = localHomeSupplier.get();
            List<Long> ids = localHome.findIdsByDomainId(domainId);
            if (ids == null || ids.isEmpty()) {
                return;
            }
            for (int i = 0, counter = 0; i < ids.size(); i += IVR_PAGE_LENGTH) {
                // The page end is the last index of the page, capped at the last id. For example,
                // with 120 ids the pages span indexes 0–49, 50–99 and 100–119; at i=100, 149 is
                // not below 120, so the end becomes 119.
                counter = i + IVR_PAGE_LENGTH - 1 < ids.size() ? i + IVR_PAGE_LENGTH - 1 : ids.size() - 1;
                // push adds each page at the front and next() takes from the back. Pages therefore
                // come out in the same order as the id list.
                idsPairs.push(Pair.make(ids.get(i), ids.get(counter)));
            }
        }

        boolean hasElements() {
            return !idsPairs.isEmpty();
        }

        Collection<IvrScriptValue> next() {
            // Callers must check hasElements() first, because pollLast returns null on an empty
            // list. The page is queried by the range between its first and last ids.
            Pair<Long, Long> idsPair = idsPairs.pollLast();
            return localHome.findValuesByDomainIdAndIdRange(domainId, idsPair.first, idsPair.second);
        }
    }
}
