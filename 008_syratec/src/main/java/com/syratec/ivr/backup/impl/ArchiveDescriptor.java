/*
 * Models the archive description as a JAXB root element: the root script name plus one entity per
 * prompt and per script, carrying CRC32 values and icons. Entities are added one by one when
 * building, or read back from XML. The check methods find an entity by the file name seen in the
 * archive, matching a prompt name plus ".wav" or a script name plus ".five9ivr", and compare the
 * stored CRC32. validateIcons requires each script to have all three icon sizes or none, and
 * incrementAndGet hands out a running order number during import.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.ivr.common.IconSize;
import com.google.common.base.Predicate;
import com.google.common.base.VerifyException;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The archive descriptor class, which is used to generate description.xml file
 */
@XmlRootElement
public class ArchiveDescriptor {

    @XmlElement
    private String rootIvrName;
    private List<PromptEntity> prompts;

    private List<ScriptEntity> scripts;

    /**
     * Thread safe counter to calculate script levels of recursive scripts
     */
    @XmlTransient
    private final AtomicInteger scriptLevel = new AtomicInteger(0);

    public ArchiveDescriptor() {
        super();
        prompts = new ArrayList<>();
        scripts = new ArrayList<>();
    }

    public void setRootIvrName(String rootIvrName) {
        this.rootIvrName = rootIvrName;
    }

    /**
     * The root name must already be set by setRootIvrName or by unmarshalling; otherwise this
     * throws NullPointerException.
     */
    public boolean isRootScriptEntity(ScriptEntity script) {
        return rootIvrName.equals(script.getName());
    }

    public List<PromptEntity> getPromps() {
        return prompts;
    }

    public void setPromps(List<PromptEntity> promps) {
        this.prompts = promps;
    }

    public List<ScriptEntity> getScripts() {
        return scripts;
    }

    public void setScripts(List<ScriptEntity> scripts) {
        this.scripts = scripts;
    }

    /**
     * Sorts a copy by ascending level, leaving the stored list in insertion order.
     */
    public List<ScriptEntity> getScriptsOrderedByLevel() {
        List<ScriptEntity> orderedScriptEntities = new ArrayList<>(scripts);
        Collections.sort(orderedScriptEntities, new LevelComparator());

        return orderedScriptEntities;
    }

    public int getScriptsCount() {
        return scripts.size();
    }

    public void addPromptEntity(PromptEntity entity) {
        prompts.add(entity);
    }

    public void addScriptEntity(ScriptEntity entity) {
        scripts.add(entity);
    }

    /**
     * Takes the bare script name; unknown names are ignored, and a size outside the three handled
     * values raises VerifyException.
     */
    public void addIconToScriptEntity(String name, byte[] icon, IconSize size) {
        ScriptEntity script = getScriptEntityByName(name);
        if (script != null) {
            switch (size) {
            case SMALL:
                script.setSmallIcon(icon);
                break;
            case MEDIUM:
                script.setMediumIcon(icon);
                break;
            case LARGE:
                script.setLargeIcon(icon);
                break;
            default:
                throw new VerifyException("Icon dimension is not applicable: " + size);
            }
        }
    }

    /**
     * Checks that crc32 is valid.
     *
     * @param lang
     *            the language of the prompt
     * @param name
     *            the name of the prompt (wav file)
     * @param crc
     *            the crc32 value
     * @return the check result
     */
    public boolean checkLangPromptCrc32(String lang, String name, long crc) {
        PromptEntity pe = getPrompt(name);
        if (pe == null) {
            return false;
        }

        // A missing prompt and a missing CRC for that language both give false; the match is on
        // the file name, so "intro.wav" finds the entity named "intro".
        Long v = pe.getCrcs().get(lang);
        return v != null ? crc == v : false;
    }

    /**
     * Checks that crc32 is valid.
     *
     * @param name
     *            the name of the prompt (wav file)
     * @param crc
     *            the crc32 value
     * @return the check result
     */
    public boolean checkPromptCrc32(String name, long crc) {
        PromptEntity pe = getPrompt(name);
        if (pe == null) {
            return false;
        }

        // Compares against the prompt's own CRC, which is separate from the per-language map.
        return crc == pe.getCrc();
    }

    /**
     * Checks for an zipped entity in the archive that its crc32 is valid.
     *
     * @param fileName
     *            the name of the script (zipped zip file)
     * @param crc
     *            the crc32 of zipped entity
     * @return the check result
     */
    public boolean checkScriptCrc32(String fileName, long crc) {
        // fileName must include the extension: "main.five9ivr" finds the script entity named
        // "main".
        ScriptEntity se = getScriptByFilename(fileName);
        if (se == null) {
            return false;
        }

        return crc == se.getCrc();
    }

    /**
     * @return the count of languages of all prompts
     */
    @SuppressWarnings("boxing")
    public int getPromptsCount() {
        int count = 0;
        for (PromptEntity pe : prompts) {
            // Each prompt adds one for its own CRC plus one per language CRC, so a prompt with two
            // language entries counts 3.
            count += pe.getCrcs().size() + 1;
        }

        return count;
    }

    /**
     * @return order of the script in the archive during the import
     */
    public int incrementAndGet() {
        return scriptLevel.incrementAndGet();
    }

    /**
     * Validates icons for each script
     * @throws ArchiveDescriptorException
     */
    public void validateIcons() throws ArchiveDescriptorException {
        // Three cases per script: with all icons set, each is validated against its size; with
        // some but not all set, the descriptor is rejected; with none set, the script passes.
        for (ScriptEntity script : scripts) {
            if (isAllIconsSet(script)) {
                try {
                    ImageUtils.validateScriptIcon(script.getSmallIcon(), IconSize.SMALL);
                    ImageUtils.validateScriptIcon(script.getMediumIcon(), IconSize.MEDIUM);
                    ImageUtils.validateScriptIcon(script.getLargeIcon(), IconSize.LARGE);
                } catch (ImageUtils.ImageUtilsException e) {
                    // Prefixes the validator's message with the script name.
                    throw new ArchiveDescriptorException("Script '" + script.getName() + "' " + e.getMessage(), e);
                }
            } else if (isAnyIconSet(script)) {
                throw new ArchiveDescriptorException("All three icons must be set for script: " + script.getName());
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("IVR main script=");
        str.append(rootIvrName);
        str.append(", data=[");
        for (PromptEntity pe : prompts) {
            str.append(pe);
        }
        for (ScriptEntity se : scripts) {
            str.append(se);
        }
        str.append("]");
        return str.toString();
    }

    private PromptEntity getPrompt(String name) {
        PromptEntity en = null;
        try {
            // Iterables.find throws when nothing matches; the empty catch turns that into null,
            // which every caller treats as not found.
            en = Iterables.find(prompts, new NamePredicate(name));
        } catch (Exception e) {
        }

        return en;
    }

    private ScriptEntity getScriptEntityByName(String name) {
        // Adds the extension so the lookup can reuse the file-name predicate.
        return getScriptByFilename(name + ".five9ivr");
    }

    private ScriptEntity getScriptByFilename(String name) {
        ScriptEntity en = null;
        try {
            en = Iterables.find(scripts, new ScriptNamePredicate(name));
        } catch (Exception e) {
        }

        return en;
    }

    private static boolean isAnyIconSet(ScriptEntity script) {
        return script.getSmallIcon() != null || script.getMediumIcon() != null || script.getLargeIcon() != null;
    }

    private static boolean isAllIconsSet(ScriptEntity script) {
        return script.isAllIconsSet();
    }

    private static final class ScriptNamePredicate implements Predicate<ScriptEntity> {
        private final String name;

        ScriptNamePredicate(String name) {
            super();
            this.name = name;
        }

        @Override
        public boolean apply(ScriptEntity se) {
            return name.equals(se.getName() + ".five9ivr");
        }
    }

    private static final class NamePredicate implements Predicate<PromptEntity> {
        private final String name;

        NamePredicate(String name) {
            super();
            this.name = name;
        }

        @Override
        public boolean apply(PromptEntity pe) {
            return name.equals(pe.getName() + ".wav");
        }
    }

    private static class LevelComparator implements Comparator<ScriptEntity>, Serializable {

        private static final long serialVersionUID = 20150804L;

        @Override
        public int compare(ScriptEntity s1, ScriptEntity s2) {
            // Ascending: lower levels sort first.
            return s1.getLevel() - s2.getLevel();
        }
    }

    /**
     * Raised by validateIcons when icons are incomplete or fail validation.
     */
    @SuppressWarnings("serial")
    public static class ArchiveDescriptorException extends Exception {

        public ArchiveDescriptorException(String s) {
            super(s);
        }

        public ArchiveDescriptorException(String msg, Exception cause) {
            super(msg, cause);
        }
    }
}
