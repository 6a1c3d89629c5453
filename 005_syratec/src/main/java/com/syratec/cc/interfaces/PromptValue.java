/*
 * Serializable prompt value holding a default voice file name, TTS XML, duration and size. It also
 * holds a map from language key to a LanguagePromptValue that carries its own versions of those
 * fields. Per-language getters fall back to the default field when the entry is missing or its
 * value is null. Per-language setters write to the entry when it exists and otherwise to the
 * default field. getType picks file or TTS from whether TTS XML is set, and equality needs a
 * non-null id plus matching content.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.util.HashMap;
import java.util.Map;

public class PromptValue extends NamedValue implements java.io.Serializable, NamedIdObject<java.lang.Long>, PlainPromptValue {
	
	/**
	 * The kind of prompt source computed by getType: a recorded file or text-to-speech XML.
	 */
	public enum Type {
		FILE,
		TTS
	}

	public PromptValue() {
	}

	public PromptValue(java.lang.Long id, String name, long flags, String description, String filename, String ttsXml, Long duration, Long fileSize, HashMap<String, LanguagePromptValue> languagePrompts) {
		this.id = id;
		this.name = name;
		this.flags = flags;
		this.description = description;
		this.filename = filename;
        this.ttsXml = ttsXml;
        this.duration = duration;
        this.fileSize = fileSize;
        // A null map keeps the empty default map. A non-null map is stored as given, not copied,
        // so the caller and this object share it.
        if (languagePrompts != null) {
        	this.languagePrompts = languagePrompts;
        }
	}

    public PromptValue(PromptValue otherValue) {
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.flags = otherValue.flags;
		this.description = otherValue.description;
		this.filename = otherValue.filename;
        this.ttsXml = otherValue.ttsXml;
        this.duration = otherValue.duration;
        this.fileSize = otherValue.fileSize;
        // Builds a separate map holding a new LanguagePromptValue made from each source entry, so
        // adding or removing languages on the copy does not affect the original.
        if (otherValue.languagePrompts != null) {
        	languagePrompts = new HashMap<String, LanguagePromptValue>(otherValue.languagePrompts.size());
        	for(Map.Entry<String, LanguagePromptValue> entry : otherValue.getLanguagePrompts().entrySet()) {
        		languagePrompts.put(entry.getKey(), new LanguagePromptValue(entry.getValue()));
        	}
        }
	}

    /**
     * Prompt ID
     */
    @Override
    public java.lang.Long getId() {
		return id;
	}
	public void setId(java.lang.Long id) {
		this.id = id;
	}

	/**
	 * Prompt name
	 */
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Used flags
	 */
	public long getFlags() {
		return flags;
	}
	public void setFlags(long flags) {
		this.flags = flags;
	}

	/**
	 * Prompt description
	 */
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Voice file name
	 */
    @Override
    public String getFilename() {
        return filename;
    }
    
    /**
     * Example: with default filename a.wav and a de entry whose filename is null,
     * getFilename("de") returns a.wav. A null language, or a language with no entry, also returns
     * a.wav.
     */
    public String getFilename(String language) {
    	if (language != null) {
	    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
	    	if (lValue != null && lValue.getFilename() != null) {
	    		return lValue.getFilename();
	    	}
    	}
    	return filename;
    }

    @Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

    public void setFilename(String filename, String language) {
    	if (language != null) {
	    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
	    	if (lValue != null) {
	    		lValue.setFilename(filename);
	    		return;
	    	}
    	}
    	this.filename = filename;
    }

    /**
     * TTS document in XML format
     */
    @Override
    public String getTtsXml() {
        return ttsXml;
    }
    
    /**
     * A null language is passed straight to HashMap.get, which finds nothing unless a null key was
     * stored, so the default XML is returned.
     */
    public String getTtsXml(String language) {
    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
    	if (lValue != null && lValue.getTtsXml() != null) {
    		return lValue.getTtsXml();
    	}
    	return ttsXml;
    }

    @Override
	public void setTtsXml(String ttsXml) {
		this.ttsXml = ttsXml;
	}

    /**
     * Writes to the language entry when one exists. Otherwise, including for an unknown language,
     * it overwrites the default ttsXml.
     */
    public void setTtsXml(String ttsXml, String language) {
    	if (language != null) {
	    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
	    	if (lValue != null) {
	    		lValue.setTtsXml(ttsXml);
	    		return;
	    	}
    	}
    	this.ttsXml = ttsXml;
    }

    /**
     * Voice file length
     */
    @Override
    public Long getDuration() {
        return duration;
    }
    
    public Long getDuration(String language) {
    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
    	if (lValue != null && lValue.getDuration() != null) {
    		return lValue.getDuration();
    	}
    	return duration;
    }

    @Override
	public void setDuration(Long duration) {
		this.duration = duration;
	}

    public void setDuration(Long duration, String language) {
    	if (language != null) {
	    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
	    	if (lValue != null) {
	    		lValue.setDuration(duration);
	    		return;
	    	}
    	}
    	this.duration = duration;
    }

    /**
     * Voice file size
     */
    @Override
    public Long getFileSize() {
        return fileSize;
    }
    
    public Long getFileSize(String language) {
    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
    	if (lValue != null && lValue.getFileSize() != null) {
    		return lValue.getFileSize();
    	}
    	return fileSize;
    }

    @Override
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
    
    /**
     * System prompts are those with a negative id. The id must be non-null here, since unboxing a
     * null id throws NullPointerException.
     */
    public boolean isSystem() {
    	return id < 0;
    }
    
    /**
     * Only ttsXml decides: any non-null XML gives TTS, and otherwise FILE is returned even when
     * filename is null too.
     */
    public Type getType() {
    	if (ttsXml != null) {
    		return Type.TTS;
    	}
    	return Type.FILE;
    }
    
    /**
     * When the language has an entry, only that entry's ttsXml decides, with no fallback to the
     * default. For example, if the default XML is set but the de entry's XML is null, this gives
     * FILE for de, while getTtsXml("de") returns the default XML. Without an entry it falls back
     * to getType().
     */
    public Type getType(String language) {
    	if (language != null) {
	    	LanguagePromptValue lValue = getLanguagePrompts().get(language);
	    	if (lValue != null) {
	    		if (lValue.getTtsXml() != null) {
	    			return Type.TTS;
	    		}
	    		return Type.FILE;
	    	}
    	}
    	return getType();
    }

    public HashMap<String, LanguagePromptValue> getLanguagePrompts() {
		return languagePrompts;
	}

	/**
	 * A non-null map replaces the current one by reference. Null does not store null but empties
	 * the current map in place, so this setter never leaves the field null and isMultilanguage
	 * stays callable.
	 */
	public void setLanguagePrompts(HashMap<String, LanguagePromptValue> languagePrompts) {
		if (languagePrompts != null) {
			this.languagePrompts = languagePrompts;
		} else {
			this.languagePrompts.clear();
		}
	}

	/**
	 * True when at least one language entry exists.
	 */
	public boolean isMultilanguage() {
		return !languagePrompts.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=").append(getId());
		out.append(" ");
		out.append("name=").append(getName());
		out.append(" ");
		out.append("flags=").append(getFlags());
		out.append(" ");
		out.append("description=").append(getDescription());
		out.append(" ");
		out.append("filename=").append(getFilename());
		out.append(" ");
		out.append("ttsXml=").append(getTtsXml());
		out.append(" ");
		out.append("duration=").append(getDuration());
		out.append(" ");
		out.append("fileSize=").append(getFileSize());
		out.append(" ");
		out.append("overridden=").append(isOverridden());
		out.append(" ");
		out.append("languagePrompts=").append(getLanguagePrompts());
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity() {
		return id != null;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// An object without an id equals only itself, even when all of its content matches.
		if (!hasIdentity()) {
			return false;
		}
		if (other instanceof PromptValue) {
			PromptValue that = (PromptValue) other;
			if (!that.hasIdentity())
				return false;
			boolean lEquals = true;
			if (this.id == null) {
				lEquals = lEquals && that.id == null;
			} else {
				lEquals = lEquals && this.id.equals(that.id);
			}

			// Beyond the id, all content fields, the language map and isOverridden must match.
			lEquals = lEquals && isIdentical(that);
			return lEquals;
		}
		return false;
	}

	/**
	 * Compares content without the id. The language map is compared with HashMap.equals, which
	 * uses LanguagePromptValue.equals for each entry.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PromptValue) {
			PromptValue that = (PromptValue) other;
			boolean lEquals = true;
			if (this.name == null) {
				lEquals = lEquals && that.name == null;
			} else {
				lEquals = lEquals && this.name.equals(that.name);
			}

			lEquals = lEquals && this.flags == that.flags;

			if (this.description == null) {
				lEquals = lEquals && that.description == null;
			} else {
				lEquals = lEquals && this.description.equals(that.description);
			}

			if (this.filename == null) {
				lEquals = lEquals && that.filename == null;
			} else {
				lEquals = lEquals && this.filename.equals(that.filename);
			}

			if (this.ttsXml == null) {
				lEquals = lEquals && that.ttsXml == null;
			} else {
				lEquals = lEquals && this.ttsXml.equals(that.ttsXml);
			}

			if (this.duration == null) {
				lEquals = lEquals && that.duration == null;
			} else {
				lEquals = lEquals && this.duration.equals(that.duration);
			}

			if (this.fileSize == null) {
				lEquals = lEquals && that.fileSize == null;
			} else {
				lEquals = lEquals && this.fileSize.equals(that.fileSize);
			}

			if (this.languagePrompts == null) {
				lEquals = lEquals && that.languagePrompts == null;
			} else {
				lEquals = lEquals && this.languagePrompts.equals(that.languagePrompts);
			}
			
			// A value whose isOverridden differs is never identical, even when every field
			// matches.
			lEquals = lEquals && this.isOverridden() == that.isOverridden();

			return lEquals;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		// Folds the 64-bit flags into an int by XOR of the upper and lower 32 bits, as
		// Long.hashCode does.
		result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
		result = 37 * result + (this.description != null ? this.description.hashCode() : 0);
		result = 37 * result + (this.filename != null ? this.filename.hashCode() : 0);
		result = 37 * result + (this.ttsXml != null ? this.ttsXml.hashCode() : 0);
		result = 37 * result + (this.duration != null ? this.duration.hashCode() : 0);
		result = 37 * result + (this.fileSize != null ? this.fileSize.hashCode() : 0);
		result = 37 * result + (isOverridden() ? 1 : 0);
		result = 37 * result + (this.languagePrompts != null ? this.languagePrompts.hashCode() : 0);

		return result;
	}

	/**
	 * Returns the language entry itself when one exists, otherwise this prompt, so callers read
	 * all four properties from one source with no per-field fallback. An entry with a null
	 * filename therefore still yields that null.
	 */
	public PlainPromptValue getPromptForLanguage(String language) {
		PlainPromptValue value = getLanguagePrompts().get(language);
		if (value != null) {
			return value;
		}
		return this;
	}

	/**
	 * Always false in this class. Because it is public and not final, a subclass can return true,
	 * and toString, equals and hashCode all read it.
	 */
	public boolean isOverridden() {
		return false;
	}

	/**
	 * Only id and name carry over to the light value; flags, files, TTS and language entries are
	 * dropped.
	 */
	public PromptLightValue toLightValue() {
		PromptLightValue value = new PromptLightValue(this.id, this.name);

		return value;
	}

	protected java.lang.Long id;
	protected String name;
	protected long flags;
	protected String description;
	protected String filename;
	protected String ttsXml;
	protected Long duration;
	protected Long fileSize;
	protected HashMap<String, LanguagePromptValue> languagePrompts = new HashMap<String, LanguagePromptValue>();
}
