/*
 * Serializable value object carrying one TTS prompt's id, name, flags, filename and TTS XML, the
 * form in which TtsPromptLocal and TtsPromptLocalHome read and write a whole prompt. All fields
 * are mutable through setters. Equality rests on the id: an instance with a null id equals only
 * itself, and two instances with ids are equal when the ids match and isIdentical finds the other
 * four fields equal. hashCode mixes all five fields, so equal instances hash alike.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

public class TtsPromptValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private Long id;
    private String name;
    private long flags;
    private String filename;
    private String ttsXml;

    /**
     * Leaves id, name, filename and ttsXml null and flags 0, so such an instance equals nothing
     * but itself until setId is called.
     */
    public TtsPromptValue() {
    }

    public TtsPromptValue(Long id, String name, long flags, String filename, String ttsXml)
    {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.filename = filename;
        this.ttsXml = ttsXml;
    }

    /**
     * Copies each field from otherValue, which must not be null; Strings cannot change, so later
     * setter calls on otherValue do not affect this copy.
     */
    public TtsPromptValue(TtsPromptValue otherValue)
    {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.flags = otherValue.flags;
        this.filename = otherValue.filename;
        this.ttsXml = otherValue.ttsXml;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value of the 'flags' attribute.
     */
    public long getFlags() {
        return flags;
    }

    /**
     * Sets the value of the 'flags' attribute.
     *
     * @param flags  the new value of the attribute.
     */
    public void setFlags(long flags) {
        this.flags = flags;
    }

    /**
     * Returns the value of the 'filename' attribute.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the value of the 'filename' attribute.
     *
     * @param filename  the new value of the attribute.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTtsXml() {
        return ttsXml;
    }

    public void setTtsXml(String ttsXml) {
        this.ttsXml = ttsXml;
    }

    @Override
    public String toString() {
        // Builds text like {id=5 name=Welcome flags=0 filename=null ttsXml=null}; 256 is only the
        // builder's starting capacity.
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
        out.append("filename=");
        out.append(getFilename());

        out.append(" ");
        out.append("ttsXml=");
        out.append(getTtsXml());

        out.append('}');

        return out.toString();
    }

    protected boolean hasIdentity() {
        return this.id != null;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;

        // An instance without an id never equals another object, even one with identical fields,
        // so two values both built with null ids compare unequal.
        if (!hasIdentity())
            return false;

        if (other instanceof TtsPromptValue)
        {
            TtsPromptValue that = (TtsPromptValue)other;
            // The other side needs an id as well; otherwise the comparison stops here as unequal.
            if (!that.hasIdentity())
                return false;

            boolean lEquals = true;
            if (this.id == null)
                lEquals = lEquals && (that.id == null);
            else
                lEquals = lEquals && this.id.equals(that.id);
            // With the ids already matched, every other field must match too, so two values
            // sharing an id but holding different names compare unequal.
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        }
        return false;
    }


    /**
     * Compares name, flags, filename and ttsXml with null-safe checks but ignores id, so a copy
     * given a different id still counts as identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof TtsPromptValue)
        {
            TtsPromptValue that = (TtsPromptValue)other;
            boolean lEquals = true;
            if (this.name == null)
                lEquals = lEquals && (that.name == null);
            else
                lEquals = lEquals && this.name.equals(that.name);
            lEquals = lEquals && this.flags == that.flags;
            if (this.filename == null)
                lEquals = lEquals && (that.filename == null);
            else
                lEquals = lEquals && this.filename.equals(that.filename);
            if (this.ttsXml == null)
                lEquals = lEquals && (that.ttsXml == null);
            else
                lEquals = lEquals && this.ttsXml.equals(that.ttsXml);
            return lEquals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;

        // Starts at 17 and multiplies by 37 before adding each field, with null fields adding 0;
        // it covers the id plus every field isIdentical checks, matching what equals compares.
        result = 37 * result + ((id!=null) ? id.hashCode() : 0);
        result = 37 * result + ((name!=null) ? name.hashCode() : 0);
        // Folds the 64-bit flags into 32 bits by XOR-ing the high and low halves, e.g. flags
        // 0x100000001 gives 0x100000000, whose int cast is 0.
        result = 37 * result + (int)(flags ^ (flags >>> 32));
        result = 37 * result + ((filename!=null) ? filename.hashCode() : 0);
        result = 37 * result + ((ttsXml!=null) ? ttsXml.hashCode() : 0);
        return result;
    }

}
