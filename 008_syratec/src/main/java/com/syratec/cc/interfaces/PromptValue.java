/*
 * Holds a prompt as a serializable value: base fields plus a map from language to
 * LanguagePromptValue. Language overloads of the getters read the entry for that language when it
 * exists and the field there is non-null, and otherwise fall back to the base field. Language
 * setters write into an existing entry and never create one, so a language without an entry
 * updates the base field instead. Equality needs a non-null id on both sides, then compares the id
 * and every other field through isIdentical.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PromptValue extends NamedValue implements Serializable, NamedIdObject<Long>, PlainPromptValue {
    /**
     * Chosen by getType from whether TTS XML is present.
     */
    public enum Type { FILE, TTS }
    
	// <editor-fold defaultstate="collapsed" desc="Default Constructor">
	public PromptValue() {
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Value Constructor">
	public PromptValue(Long id, String name, long flags, String description, String filename, String ttsXml, Long duration, Long fileSize, HashMap<String, LanguagePromptValue> languagePrompts) {
		this.id = id;
		this.name = name;
		this.flags = flags;
		this.description = description;
		this.filename = filename;
		this.ttsXml = ttsXml;
		this.duration = duration;
		this.fileSize = fileSize;

		// A null map keeps the field's empty default map, which is set before this body runs, so
		// getLanguagePrompts does not return null after construction.
		if (languagePrompts != null)
			this.languagePrompts = languagePrompts;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Copy Constructor">
	public PromptValue(PromptValue otherValue) {
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.flags = otherValue.flags;
		this.description = otherValue.description;
		this.filename = otherValue.filename;
		this.ttsXml = otherValue.ttsXml;
		this.duration = otherValue.duration;
		this.fileSize = otherValue.fileSize;

		if (otherValue.languagePrompts != null) {
			// Sized to the source map; each entry gets a fresh LanguagePromptValue, so the two
			// maps hold separate entry objects.
			this.languagePrompts = new HashMap<>(otherValue.languagePrompts.size());

			for (Map.Entry<String, LanguagePromptValue> entry : otherValue.getLanguagePrompts().entrySet()) {
				this.languagePrompts.put(entry.getKey(), new LanguagePromptValue(entry.getValue()));
			}
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Base Class Version">
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override 
	public String getFilename() {
		return filename;
	}

	/**
	 * Example: with an entry for "de" whose filename is "a.wav", "de" gives "a.wav"; if that
	 * entry's filename is null, or language is null, the base filename is returned.
	 */
	public String getFilename(String language) {
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null && lValue.getFilename() != null)
			{
				return lValue.getFilename();
			}
		}
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * With no entry for the language, the base filename is overwritten instead of an entry being
	 * added.
	 */
	public void setFilename(String filename, String language) {
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null)
			{
				lValue.setFilename(filename);
				return;
			}
		}
		this.filename = filename;
	}

	@Override
	public String getTtsXml() {
		return ttsXml;
	}

	/**
	 * Has no null check, so a null language goes through HashMap.get(null) and normally falls back
	 * to the base TTS XML.
	 */
	public String getTtsXml(String language) {
		LanguagePromptValue lValue = getLanguagePrompts().get(language);
		if (lValue != null && lValue.getTtsXml() != null)
		{
			return lValue.getTtsXml();
		}
		return ttsXml;
	}

	public void setTtsXml(String ttsXml) {
		this.ttsXml = ttsXml;
	}

	public void setTtsXml(String ttsXml, String language) {
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null)
			{
				lValue.setTtsXml(ttsXml);
				return;
			}
		}
		this.ttsXml = ttsXml;
	}

	public Long getDuration() {
		return duration;
	}

	public Long getDuration(String language) {
		LanguagePromptValue lValue = getLanguagePrompts().get(language);
		if (lValue != null && lValue.getDuration() != null)
		{
			return lValue.getDuration();
		}
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setDuration(Long duration, String language) {
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null)
			{
				lValue.setDuration(duration);
				return;
			}
		}
		this.duration = duration;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public Long getFileSize(String language) {
		LanguagePromptValue lValue = getLanguagePrompts().get(language);
		if (lValue != null && lValue.getFileSize() != null)
		{
			return lValue.getFileSize();
		}
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileSize(Long fileSize, String language) {
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null) {
				lValue.setFileSize(fileSize);
				return;
			}
		}
		this.fileSize = fileSize;
	}
	// </editor-fold>

	public boolean isSystem() {
		return id < 0;
	}

	/**
	 * TTS wins whenever ttsXml is set, even if a filename is also present.
	 */
	public Type getType()
	{
		if (ttsXml != null) {
			return Type.TTS;
		}
		return Type.FILE;
	}

	/**
	 * An existing entry alone decides: an entry with null TTS XML gives FILE even when the base
	 * prompt has TTS XML.
	 */
	public Type getType(String language)
	{
		if (language != null) {
			LanguagePromptValue lValue = getLanguagePrompts().get(language);
			if (lValue != null)
			{
				if (lValue.getTtsXml() != null) return Type.TTS;
				return Type.FILE;
			}
		}
		return getType();
	}

	// <editor-fold defaultstate="collapsed" desc="Language Prompts">
	public HashMap<String, LanguagePromptValue> getLanguagePrompts() {
		return languagePrompts;
	}

	/**
	 * A non-null map is stored as given, not copied; null empties the current map in place instead
	 * of storing null.
	 */
	public void setLanguagePrompts(HashMap<String, LanguagePromptValue> languagePrompts) {
		if (languagePrompts != null)
			this.languagePrompts = languagePrompts;
		else
			this.languagePrompts.clear();
	}
	// </editor-fold>

	public boolean isMultilanguage() {
		return !languagePrompts.isEmpty();
	}

	// <editor-fold defaultstate="collapsed" desc="toString()">
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=");
		out.append(getId());
		out.append(" ");
		out.append("name=");
		out.append(getName());
		out.append(" ");
		out.append("flags=");
		out.append(getFlags());
		out.append(" ");
		out.append("description=");
		out.append(getDescription());
		out.append(" ");
		out.append("filename=");
		out.append(getFilename());
		out.append(" ");
		out.append("ttsXml=");
		out.append(getTtsXml());
		out.append(" ");
		out.append("duration=");
		out.append(getDuration());
		out.append(" ");
		out.append("fileSize=");
		out.append(getFileSize());
		out.append(" ");
		out.append("overridden=");
		out.append(isOverridden());
		out.append(" ");
		out.append("languagePrompts=");
		out.append(getLanguagePrompts());
		out.append('}');
		return out.toString();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="equals() & hashCode()">
	protected boolean hasIdentity() {
		// Identity depends on a non-null id, so a prompt without an id equals only itself.
		return id != null;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!hasIdentity()) {
			return false;
		} else if (other instanceof PromptValue) {
			PromptValue that = (PromptValue) other;
			if (!that.hasIdentity()) {
				return false;
			} else {
				boolean lEquals = true;
				if (id == null) {
					lEquals = lEquals && that.id == null;
				} else {
					lEquals = lEquals && id.equals(that.id);
				}
				lEquals = lEquals && isIdentical(that);
				return lEquals;
			}
		} else {
			return false;
		}
	}

	/**
	 * Compares every field except id, including the language map through HashMap equality and the
	 * result of isOverridden; a non-PromptValue argument gives false.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PromptValue) {
			PromptValue that = (PromptValue) other;
			boolean lEquals = true;
			if (name == null) {
				lEquals = lEquals && that.name == null;
			} else {
				lEquals = lEquals && name.equals(that.name);
			}

			lEquals = lEquals && flags == that.flags;
			if (description == null) {
				lEquals = lEquals && that.description == null;
			} else {
				lEquals = lEquals && description.equals(that.description);
			}
			if (filename == null) {
				lEquals = lEquals && that.filename == null;
			} else {
				lEquals = lEquals && filename.equals(that.filename);
			}
			if (ttsXml == null) {
				lEquals = lEquals && that.ttsXml == null;
			} else {
				lEquals = lEquals && ttsXml.equals(that.ttsXml);
			}
			if (duration == null) {
				lEquals = lEquals && that.duration == null;
			} else {
				lEquals = lEquals && duration.equals(that.duration);
			}
			if (fileSize == null) {
				lEquals = lEquals && that.fileSize == null;
			} else {
				lEquals = lEquals && fileSize.equals(that.fileSize);
			}
			if (languagePrompts == null) {
				lEquals = lEquals && that.languagePrompts == null;
			} else {
				lEquals = lEquals && languagePrompts.equals(that.languagePrompts);
			}

			lEquals = lEquals && isOverridden() == that.isOverridden();

			return lEquals;
		} else {
			return false;
		}
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + (id != null ? id.hashCode() : 0);
		result = 37 * result + (name != null ? name.hashCode() : 0);
		// Folds the long into an int; for example flags 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32,
		// whose int cast is 0.
		result = 37 * result + (int) (flags ^ (flags >>> 32));
		result = 37 * result + (description != null ? description.hashCode() : 0);
		result = 37 * result + (filename != null ? filename.hashCode() : 0);
		result = 37 * result + (ttsXml != null ? ttsXml.hashCode() : 0);
		result = 37 * result + (duration != null ? duration.hashCode() : 0);
		result = 37 * result + (fileSize != null ? fileSize.hashCode() : 0);
		result = 37 * result + (isOverridden() ? 1 : 0);
		result = 37 * result + (languagePrompts != null ? languagePrompts.hashCode() : 0);
		return result;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Data Members">
	protected Long id;

	protected String name;

	protected long flags;

	protected String description;

	protected String filename;

	protected String ttsXml;

	protected Long duration;

	protected Long fileSize;

	/**
	 * Starts empty so the language lookups never meet a null map unless a subclass assigns one.
	 */
	protected HashMap<String, LanguagePromptValue> languagePrompts = new HashMap<>();
	// </editor-fold>

	public PlainPromptValue getPromptForLanguage(String language) {
		PlainPromptValue value = getLanguagePrompts().get(language);
		if (value != null) return value;

		return this;
	}

	/**
	 * Base prompts report false; equals, hashCode and toString call this method, so a subclass
	 * that overrides it changes them too.
	 */
	public boolean isOverridden() {
		return false;
	}
	/**
	 * Carries only the id and name.
	 */
	public PromptLightValue toLightValue() {
		return new PromptLightValue(id, name);
	}
}
