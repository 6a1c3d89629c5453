/*
 * Collects everything an export of one IVR script needs: the root script, every sub-script it
 * reaches, the non-system prompts they use and the scripts' icons. create looks up the root, then
 * addSubscripts walks the sub-script tree depth first while checking for loops and numbering each
 * visit. addPrompts unmarshals each collected script to gather its prompts and clear prompt and
 * sub-script IDs, and addScriptIcons fetches icons by script ID. Callers read the results through
 * the package-private getters, where getNullIDsScriptsByLevelOrder returns the re-marshalled
 * scripts sorted so that sub-scripts come before the scripts that include them.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ScriptException;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.ivr.common.media.FilePrompt;
import com.syratec.ivr.common.media.FilePromptData;
import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.PromptItem;
import com.syratec.ivr.modules.ForeignScript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * This class handles the archive operations.
 */
public class ArchiveData {

    public static final String SIGNATURE_FILE = "five9ivr.sign";
    public static final String DESC_XML = "description.xml";
    public static final String DESC_TXT = "description.txt";
    private final String ivrName;
    /**
     * Holds the root script and every reachable sub-script, keyed by name; a sub-script referenced
     * from several places is stored once under its name.
     */
    private final HashMap<String, IvrScriptValue> scripts;
    /**
     * Holds the names on the current recursion path of addSubscripts; meeting a sub-script that is
     * already on this path means the scripts form a loop.
     */
    private final List<String> parentScripts;
    /**
     * The storage entries aren't changed, thus the marshalled script (refers to prompts) must be copied.
     */
    
    /**
     * Scripts which contain null IDs for all included prompts.
     */
    private final List<IvrScriptValue> nullIdsScripts; 
    private final HashMap<String, IvrScriptIconValue> scriptIcons;
    /**
     * Maps each script name to its visit number from addSubscripts; the root has 0, and a script
     * met again keeps its last number.
     */
    private final HashMap<String, Integer> scriptsLevels;
    private final Set<PromptValue> prompts;
    /**
     * One running counter is shared by the whole walk, so the numbers record visit order rather
     * than depth.
     */
    private int scriptLevel;

    private final IVRSerializer serializer;

    /**
     * This method creates archive with all data for the export.
     * 
     * @param name
     *            the name of script
     * @param ivrStorage
     *            the storage of IVR scripts
     * @param promptStorage
     *            the storage of prompts
     * @param iconsStorage
     *            the storage of script icons
     * @return new archive data
     * @throws ArchiveException
     */
    public static ArchiveData create(String name, ObjectStorage<IvrScriptValue> ivrStorage,
            ObjectStorage<PromptValue> promptStorage, ObjectStorage<IvrScriptIconValue> iconsStorage)
            throws ArchiveException {
        return create(name, ivrStorage, promptStorage, iconsStorage, IVRSerializer.getInstance());
    }

    /**
     * Package-private variant that takes the serializer as a parameter instead of using the shared
     * instance.
     */
    static ArchiveData create(String name, ObjectStorage<IvrScriptValue> ivrStorage,
            ObjectStorage<PromptValue> promptStorage, ObjectStorage<IvrScriptIconValue> iconsStorage,
            IVRSerializer ivrSerializer) throws ArchiveException {
        IvrScriptValue ivrValue = ivrStorage.findByName(name);
        if (ivrValue == null) {
            throw new ArchiveException("script '" + name + "' isn't found.");
        }

        // Order matters: addPrompts and addScriptIcons iterate over the scripts map, so the
        // sub-script walk must fill it first.
        ArchiveData archiveValue = new ArchiveData(ivrValue, ivrSerializer);
        archiveValue.addSubscripts(ivrValue, ivrStorage);
        archiveValue.addPrompts(promptStorage);
        archiveValue.addScriptIcons(iconsStorage);

        return archiveValue;
    }

    private ArchiveData(IvrScriptValue script, IVRSerializer ivrSerializer) {
        super();
        ivrName = script.getName();

        scripts = new HashMap<>();
        parentScripts = new ArrayList<>();
        prompts = new HashSet<>();
        nullIdsScripts = new ArrayList<>();
        scriptIcons = new HashMap<>();
        scriptsLevels = new HashMap<>();

        // The root is registered with level 0, the counter's initial value.
        scripts.put(ivrName, script);
        scriptsLevels.put(ivrName, scriptLevel);
        serializer = ivrSerializer;
    }

    /**
     * Sorts the stored list in place by descending visit number; for root A with sub-scripts B and
     * C, and D under B, the numbers are A=0, B=1, D=2, C=3, giving the order C, D, B, A. The list
     * is empty when create got no prompt storage, because addPrompts then builds nothing.
     */
    List<IvrScriptValue> getNullIDsScriptsByLevelOrder() {
        Collections.sort(nullIdsScripts, new LevelComparator(scriptsLevels));

        return nullIdsScripts;
    }

    /**
     * Returns a copy, so callers can't change the collected set.
     */
    Collection<PromptValue> getPrompts() {
        return new ArrayList<>(prompts);
    }

    Map<String, IvrScriptIconValue> getScriptIcons() {
        return scriptIcons;
    }

    String getIvrName() {
        return ivrName;
    }

    /**
     * Constructs map of scripts by name: key - script name, value - optimized script value.
     */
    @SuppressWarnings("boxing")
    private void addSubscripts(IvrScriptValue ivrValue, ObjectStorage<IvrScriptValue> ivrStorage)
            throws ArchiveException {
        // The current script is pushed onto the path before its children are visited and popped at
        // the end, so the path holds only its ancestors.
        parentScripts.add(ivrValue.getName());
        for (IvrScriptLightValue subscript : ivrValue.getIvrScripts()) {
            // For path A, B, C where C refers to B, this throws with "B, C, B".
            if (parentScripts.contains(subscript.getName())) {
                throw new ArchiveException("script has a loop: " + getLoopPresentation(subscript.getName()) + ".");
            }

            IvrScriptValue script = ivrStorage.findByName(subscript.getName());
            if (script == null) {
                throw new ArchiveException("script '" + subscript.getName() + "' isn't found.");
            }

            scripts.put(subscript.getName(), script);
            // Pre-increment gives every visit the next number, so a child always numbers higher
            // than the parent that led to it.
            scriptsLevels.put(script.getName(), ++scriptLevel);

            addSubscripts(script, ivrStorage);
        }

        parentScripts.remove(ivrValue.getName());
    }

    /**
     * Lists the path from the first occurrence of name to its end, then adds name again to close
     * the cycle.
     */
    private String getLoopPresentation(String name) {
        StringBuilder loop = new StringBuilder();
        int index = parentScripts.indexOf(name);
        for (int i = index; i < parentScripts.size(); i++) {
            loop.append(parentScripts.get(i)).append(", ");
        }
        loop.append(name);
        return loop.toString();
    }

    private void addPrompts(ObjectStorage<PromptValue> promptStorage) throws ArchiveException {
        // Without prompt storage, no prompts are collected and no null-ID script copies are made.
        if(promptStorage == null) {
            return;
        }
        
        for(IvrScriptValue value : scripts.values()) {
            IVRScript script;
            try {
                // Each script is unmarshalled from its stored value; the edits below change only
                // this in-memory object, which is then marshalled into a new value, so the storage
                // entries are not modified.
                script = serializer.unmarshall(value);
            } catch(ScriptException e) {
                throw new ArchiveException("script '" + value.getName() + "' is invalid.", e);
            }
            
            for(Module module : script.getModules()) {
                for(CompoundPrompt cp : module.getData().getPromptsUsedInModule()) {
                    addPrompts(cp.getItems(), promptStorage);
                }
            }
            
            // clean up all IDs for foreign script (sub-script)
            for (Module module : script.getModules()) {
                if (module instanceof ForeignScript) {
                    ((ForeignScript) module).getData().ivrScript.setId(null);
                }
            }
            
            // Prompts are gathered from three places: prompts used in modules, multi-language
            // prompts for each of their languages, and multi-language EWT announcements.
            for (final MultiLanguagesPrompt prompt : script.getMultiLanguagesPrompts()) {
                for(String lang: prompt.getAllLanguages()) {
                    addPrompts(prompt.getPrompts(lang), promptStorage);
                }
            }
            
            for (final MultiLanguagesPrompt prompt : script.getMultiLanguagesEwtAnnouncement()) {
                for(String lang: prompt.getAllLanguages()) {
                    addPrompts(prompt.getPrompts(lang), promptStorage);
                }
            }
            
            // get new script data with null IDs
            try {
                String scrData = IVRSerializer.marshalScript(script);
                
                // The copy carries only name, data and description; the stored script's ID is not
                // set on it.
                IvrScriptValue scriptNullData = new IvrScriptValue();
                scriptNullData.setName(value.getName());
                scriptNullData.setData1(scrData);
                scriptNullData.setDescription(value.getDescription());
                
                // add copied script with changed marshaled data 
                nullIdsScripts.add(scriptNullData);
                
            } catch(JAXBException e) {
                throw new ArchiveException("script '" + value.getName() + "' can't be translated.", e);
            }
        }
    }

    /**
     * Only selected file prompts count; null items, other item types and file prompts without a
     * selection are skipped.
     */
    private void addPrompts(List<PromptItem> promptItems, ObjectStorage<PromptValue> promptStorage)
            throws ArchiveException {
        for(PromptItem item : promptItems) {
            if (item != null && item instanceof FilePrompt) {
                FilePromptData data = ((FilePrompt) item).getPromptData();
                if (data != null && data.isPromptSelected()) {
                    String promptName = data.getPrompt().getName();
                    // A selected prompt that is missing from storage aborts the whole export.
                    PromptValue promptValue = promptStorage.findByName(promptName);
                    if (promptValue == null) {
                        throw new ArchiveException("prompt '" + promptName + "' isn't found.");
                    }

                    // system prompts are not exported
                    if (!promptValue.isSystem()) {
                        prompts.add(promptValue);
                        // Clearing the ID in the unmarshalled script makes the marshalled copy
                        // refer to the prompt without an ID; system prompts keep theirs.
                        data.getPrompt().setId(null);
                    }
                }
            }
        }
    }

    @SuppressWarnings("boxing")
    private void addScriptIcons(ObjectStorage<IvrScriptIconValue> iconsStorage) {
        for(IvrScriptValue value : scripts.values()) {
            // Icons are looked up by the stored script's ID and stored by script name; scripts
            // without an icon are left out of the map.
            IvrScriptIconValue iconValue = iconsStorage.findById(value.getId());
            if(iconValue != null) {
                scriptIcons.put(value.getName(), iconValue);
            }
        }
    }

    /**
     * Orders by descending visit number from the shared levels map, so higher-numbered scripts
     * sort first; each compared script must have an entry there.
     */
    private static class LevelComparator implements Comparator<IvrScriptValue>, Serializable {

        private static final long serialVersionUID = 20150804L;

        private final Map<String, Integer> levels;

        LevelComparator(Map<String, Integer> lvls) {
            super();
            levels = lvls;
        }

        @SuppressWarnings("boxing")
        @Override
        public int compare(IvrScriptValue o1, IvrScriptValue o2) {
            return levels.get(o2.getName()) - levels.get(o1.getName());
        }

    }
}
