/*
 * Holds one dial profile's settings as a mutable, serializable value object. It carries an
 * optional Long id, a name and description, a long flags word, int limits for queueing, priority,
 * requeues, charges and redials, hour/minute values, paired long start/stop times, dial and ASAP
 * limits, two nested ANI settings objects and a dedicated QCB ANI string. Instances are built
 * empty, from a full argument list, or copied from another instance, then read and changed through
 * setters that check nothing. equals needs a non-null id on both sides and then calls isIdentical
 * for every other field, and hashCode mixes the id with those same fields, so equal objects hash
 * alike.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Objects;

public class DialProfileValue
    extends NamedValue
    implements Serializable, NamedIdObject<Long>
{
    /**
     * Stays null until assigned, and while it is null equals matches this object only to itself.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Handled as one opaque 64-bit word: it is stored, printed, compared with == and hashed whole,
     * and no method here reads single bits of it.
     */
    private long flags;
    /**
     * This and the following int limits accept any value, including negatives and zero, because no
     * setter or constructor range-checks them.
     */
    private int maxQueueTime;
    private int callPriority;
    private int maxRequeues;
    private int maxCharges;
    private int maxRedials;
    /**
     * The hour and minute setters accept any int, so nothing here keeps them within clock ranges.
     */
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    /**
     * The three start/stop pairs are independent longs, and nothing in this class checks that a
     * start comes before its stop.
     */
    private long startTime1;
    private long stopTime1;
    private long startTime2;
    private long stopTime2;
    private long startTime3;
    private long stopTime3;
    private int maxDialTime;
    private long maxAsapTime;
    /**
     * A byte, so it holds -128 to 127; hashCode adds it sign-extended, so a stored -1 contributes
     * -1 to the sum.
     */
    private byte asapMaxDialAttemps;
    /**
     * Each instance from the no-argument constructor gets its own ANI settings objects, so they
     * are non-null unless the full constructor, the copy constructor or a setter stores null;
     * isIdentical and hashCode both handle null.
     */
    private DialProfileAniSettingsForOutboundValue anisForOutbound =
        new DialProfileAniSettingsForOutboundValue();
    private DialProfileAniSettingsForTransfConfValue anisForTransConf =
        new DialProfileAniSettingsForTransfConfValue();
    /**
     * Null by default; isIdentical compares it with Objects.equals and hashCode counts a null as
     * 0.
     */
    private String dedicatedQcbAni;

    /**
     * Leaves the id and strings null, numeric fields at zero and the two ANI settings objects
     * freshly created.
     */
    public DialProfileValue()
    {
    }

    /**
     * Assigns each field directly from its argument with no validation, so null ANI settings
     * objects or out-of-range hours are kept exactly as given.
     */
    public DialProfileValue(Long id, String name, String description, long flags, String ANI, int maxQueueTime, int callPriority, int maxRequeues, int maxCharges, int maxRedials, int startHour, int startMinute, int stopHour, int stopMinute, long startTime1, long stopTime1, long startTime2, long stopTime2, long startTime3, long stopTime3, int maxDialTime, long maxAsapTime, byte asapMaxDialAttemps, DialProfileAniSettingsForOutboundValue anisForOutbound, DialProfileAniSettingsForTransfConfValue anisForTransConf, String dedicatedQcbAni)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.flags = flags;
        this.maxQueueTime = maxQueueTime;
        this.callPriority = callPriority;
        this.maxRequeues = maxRequeues;
        this.maxCharges = maxCharges;
        this.maxRedials = maxRedials;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.stopHour = stopHour;
        this.stopMinute = stopMinute;
        this.startTime1 = startTime1;
        this.stopTime1 = stopTime1;
        this.startTime2 = startTime2;
        this.stopTime2 = stopTime2;
        this.startTime3 = startTime3;
        this.stopTime3 = stopTime3;
        this.maxDialTime = maxDialTime;
        this.maxAsapTime = maxAsapTime;
        this.asapMaxDialAttemps = asapMaxDialAttemps;
        this.anisForOutbound = anisForOutbound;
        this.anisForTransConf = anisForTransConf;
        this.dedicatedQcbAni = dedicatedQcbAni;
    }

    /**
     * Makes a shallow copy: the two ANI settings objects are shared by reference, so a change made
     * to one through either instance shows up in both. Primitives and the immutable String and
     * Long fields behave as independent copies. A null argument throws NullPointerException on the
     * first field read.
     */
    public DialProfileValue(DialProfileValue otherValue)
    {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.description = otherValue.description;
        this.flags = otherValue.flags;
        this.maxQueueTime = otherValue.maxQueueTime;
        this.callPriority = otherValue.callPriority;
        this.maxRequeues = otherValue.maxRequeues;
        this.maxCharges = otherValue.maxCharges;
        this.maxRedials = otherValue.maxRedials;
        this.startHour = otherValue.startHour;
        this.startMinute = otherValue.startMinute;
        this.stopHour = otherValue.stopHour;
        this.stopMinute = otherValue.stopMinute;
        this.startTime1 = otherValue.startTime1;
        this.stopTime1 = otherValue.stopTime1;
        this.startTime2 = otherValue.startTime2;
        this.stopTime2 = otherValue.stopTime2;
        this.startTime3 = otherValue.startTime3;
        this.stopTime3 = otherValue.stopTime3;
        this.maxDialTime = otherValue.maxDialTime;
        this.maxAsapTime = otherValue.maxAsapTime;
        this.asapMaxDialAttemps = otherValue.asapMaxDialAttemps;
        this.anisForOutbound = otherValue.anisForOutbound;
        this.anisForTransConf = otherValue.anisForTransConf;
        this.dedicatedQcbAni = otherValue.dedicatedQcbAni;
    }

    /**
     * Get the id value.
     */
    @Override
    public Long getId()
    {
        return id;
    }

    /**
     * Set the id value.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Get the name value.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Set the name value.
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the description value.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Set the description value.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Get the flags value.
     */
    public long getFlags()
    {
        return flags;
    }

    /**
     * Set the flags value.
     */
    public void setFlags(long flags)
    {
        this.flags = flags;
    }

    /**
     * Get the maxQueueTime value.
     */
    public int getMaxQueueTime()
    {
        return maxQueueTime;
    }

    /**
     * Set the maxQueueTime value.
     */
    public void setMaxQueueTime(int maxQueueTime)
    {
        this.maxQueueTime = maxQueueTime;
    }

    /**
     * Get the callPriority value.
     */
    public int getCallPriority()
    {
        return callPriority;
    }

    /**
     * Set the callPriority value.
     */
    public void setCallPriority(int callPriority)
    {
        this.callPriority = callPriority;
    }

    /**
     * Get the maxRequeues value.
     */
    public int getMaxRequeues()
    {
        return maxRequeues;
    }

    /**
     * Set the maxRequeues value.
     */
    public void setMaxRequeues(int maxRequeues)
    {
        this.maxRequeues = maxRequeues;
    }

    /**
     * Get the maxCharges value.
     */
    public int getMaxCharges()
    {
        return maxCharges;
    }

    /**
     * Set the maxCharges value.
     */
    public void setMaxCharges(int maxCharges)
    {
        this.maxCharges = maxCharges;
    }

    /**
     * Get the maxRedials value.
     */
    public int getMaxRedials()
    {
        return maxRedials;
    }

    /**
     * Set the maxRedials value.
     */
    public void setMaxRedials(int maxRedials)
    {
        this.maxRedials = maxRedials;
    }

    /**
     * Get the startHour value.
     */
    public int getStartHour()
    {
        return startHour;
    }

    /**
     * Set the startHour value.
     */
    public void setStartHour(int startHour)
    {
        this.startHour = startHour;
    }

    /**
     * Get the startMinute value.
     */
    public int getStartMinute()
    {
        return startMinute;
    }

    /**
     * Set the startMinute value.
     */
    public void setStartMinute(int startMinute)
    {
        this.startMinute = startMinute;
    }

    /**
     * Get the stopHour value.
     */
    public int getStopHour()
    {
        return stopHour;
    }

    /**
     * Set the stopHour value.
     */
    public void setStopHour(int stopHour)
    {
        this.stopHour = stopHour;
    }

    /**
     * Get the stopMinute value.
     */
    public int getStopMinute()
    {
        return stopMinute;
    }

    /**
     * Set the stopMinute value.
     */
    public void setStopMinute(int stopMinute)
    {
        this.stopMinute = stopMinute;
    }

    /**
     * Get the startTime1 value.
     */
    public long getStartTime1()
    {
        return startTime1;
    }

    /**
     * Set the startTime1 value.
     */
    public void setStartTime1(long startTime1)
    {
        this.startTime1 = startTime1;
    }

    /**
     * Get the stopTime1 value.
     */
    public long getStopTime1()
    {
        return stopTime1;
    }

    /**
     * Set the stopTime1 value.
     */
    public void setStopTime1(long stopTime1)
    {
        this.stopTime1 = stopTime1;
    }

    /**
     * Get the startTime2 value.
     */
    public long getStartTime2()
    {
        return startTime2;
    }

    /**
     * Set the startTime2 value.
     */
    public void setStartTime2(long startTime2)
    {
        this.startTime2 = startTime2;
    }

    /**
     * Get the stopTime2 value.
     */
    public long getStopTime2()
    {
        return stopTime2;
    }

    /**
     * Set the stopTime2 value.
     */
    public void setStopTime2(long stopTime2)
    {
        this.stopTime2 = stopTime2;
    }

    /**
     * Get the startTime3 value.
     */
    public long getStartTime3()
    {
        return startTime3;
    }

    /**
     * Set the startTime3 value.
     */
    public void setStartTime3(long startTime3)
    {
        this.startTime3 = startTime3;
    }

    /**
     * Get the stopTime3 value.
     */
    public long getStopTime3()
    {
        return stopTime3;
    }

    /**
     * Set the stopTime3 value.
     */
    public void setStopTime3(long stopTime3)
    {
        this.stopTime3 = stopTime3;
    }

    /**
     * Get the maxDialTime value.
     */
    public int getMaxDialTime()
    {
        return maxDialTime;
    }

    /**
     * Set the maxDialTime value.
     */
    public void setMaxDialTime(int maxDialTime)
    {
        this.maxDialTime = maxDialTime;
    }

    /**
     * Get the maxAsapTime value.
     */
    public long getMaxAsapTime()
    {
        return maxAsapTime;
    }

    /**
     * Set the maxAsapTime value.
     */
    public void setMaxAsapTime(long maxAsapTime)
    {
        this.maxAsapTime = maxAsapTime;
    }

    /**
     * Get the asapMaxDialAttemps value.
     */
    public byte getAsapMaxDialAttemps()
    {
        return asapMaxDialAttemps;
    }

    /**
     * Set the asapMaxDialAttemps value.
     */
    public void setAsapMaxDialAttemps(byte asapMaxDialAttemps)
    {
        this.asapMaxDialAttemps = asapMaxDialAttemps;
    }

    /**
     * Get the anisForOutbound value.
     */
    public DialProfileAniSettingsForOutboundValue getAnisForOutbound()
    {
        return anisForOutbound;
    }

    /**
     * Set the anisForOutbound value.
     */
    public void setAnisForOutbound(DialProfileAniSettingsForOutboundValue anisForOutbound)
    {
        this.anisForOutbound = anisForOutbound;
    }

    /**
     * Get the anisForTransConf value.
     */
    public DialProfileAniSettingsForTransfConfValue getAnisForTransConf()
    {
        return anisForTransConf;
    }

    /**
     * Set the anisForTransConf value.
     */
    public void setAnisForTransConf(DialProfileAniSettingsForTransfConfValue anisForTransConf)
    {
        this.anisForTransConf = anisForTransConf;
    }

    /**
     * Append string representation of all this value's fields to
     * a string buffer.
     */
    protected void appendToString(StringBuilder out)
    {
        // Writes name=value pairs in field declaration order. Null references print as the text
        // null through StringBuilder.append, and the nested ANI settings add whatever their own
        // toString returns. Being protected, a subclass can override it to add fields inside the
        // braces that toString supplies.
        out.append("id=");
        out.append(getId());
        out.append(" ");
        out.append("name=");
        out.append(getName());
        out.append(" ");
        out.append("description=");
        out.append(getDescription());
        out.append(" ");
        out.append("flags=");
        out.append(getFlags());
        out.append(" ");
        out.append("maxQueueTime=");
        out.append(getMaxQueueTime());
        out.append(" ");
        out.append("callPriority=");
        out.append(getCallPriority());
        out.append(" ");
        out.append("maxRequeues=");
        out.append(getMaxRequeues());
        out.append(" ");
        out.append("maxCharges=");
        out.append(getMaxCharges());
        out.append(" ");
        out.append("maxRedials=");
        out.append(getMaxRedials());
        out.append(" ");
        out.append("startHour=");
        out.append(getStartHour());
        out.append(" ");
        out.append("startMinute=");
        out.append(getStartMinute());
        out.append(" ");
        out.append("stopHour=");
        out.append(getStopHour());
        out.append(" ");
        out.append("stopMinute=");
        out.append(getStopMinute());
        out.append(" ");
        out.append("startTime1=");
        out.append(getStartTime1());
        out.append(" ");
        out.append("stopTime1=");
        out.append(getStopTime1());
        out.append(" ");
        out.append("startTime2=");
        out.append(getStartTime2());
        out.append(" ");
        out.append("stopTime2=");
        out.append(getStopTime2());
        out.append(" ");
        out.append("startTime3=");
        out.append(getStartTime3());
        out.append(" ");
        out.append("stopTime3=");
        out.append(getStopTime3());
        out.append(" ");
        out.append("maxDialTime=");
        out.append(getMaxDialTime());
        out.append(" ");
        out.append("maxAsapTime=");
        out.append(getMaxAsapTime());
        out.append(" ");
        out.append("asapMaxDialAttemps=");
        out.append(getAsapMaxDialAttemps());
        out.append("anisForOutbound=");
        out.append(getAnisForOutbound());
        out.append("anisForTransConf=");
        out.append(getAnisForTransConf());
        out.append(" dedicatedQcbAni=");
        out.append(getDedicatedQcbAni());
    }

    @Override
    public String toString()
    {
        // The 256 is only a starting capacity and the builder grows for longer output; the result
        // is the appendToString text wrapped in braces, starting like {id=5 name=...}.
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        appendToString(out);
        out.append('}');
        return out.toString();
    }

    /**
     * Identity means a non-null id, and equals checks it on both sides before looking at anything
     * else.
     */
    protected boolean hasIdentity()
    {
        return id != null;
    }

    @Override
    public boolean equals(Object other)
    {
        // The same reference counts as equal even when id is null, which keeps equals reflexive
        // for objects that have no id yet.
        if (this == other) {
            return true;
        } else {
            // Two distinct objects without ids are never equal even when every field matches;
            // isIdentical is the method that compares their contents.
            if (!hasIdentity()) {
                return false;
            }
            if (!(other instanceof DialProfileValue)) {
                return false;
            }
            final DialProfileValue that = (DialProfileValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            // Both ids are non-null at this point, so the result is id.equals followed by the full
            // field check; ids 7 and 7 with different names give false.
            boolean lEquals;
            if (this.id == null) {
                lEquals = (that.id == null);
            } else {
                lEquals = this.id.equals(that.id);
            }
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        }
    }

    /**
     * Compares every field except id, so a copy with a different or null id can still be
     * identical, and unlike equals it works on objects with no id. Strings and nested settings use
     * null-safe equals, and primitives use ==.
     */
    public boolean isIdentical(Object other)
    {
        if (!(other instanceof DialProfileValue)) {
            return false;
        }
        final DialProfileValue that = (DialProfileValue) other;
        boolean lEquals;
        if (this.name == null) {
            lEquals = (that.name == null);
        } else {
            lEquals = this.name.equals(that.name);
        }
        if (this.description == null) {
            lEquals = lEquals && (that.description == null);
        } else {
            lEquals = lEquals && this.description.equals(that.description);
        }
        // Each && stops at the first mismatch, so later comparisons are skipped once lEquals is
        // false, but the result does not change.
        lEquals = lEquals && this.flags == that.flags;
        lEquals = lEquals && this.maxQueueTime == that.maxQueueTime;
        lEquals = lEquals && this.callPriority == that.callPriority;
        lEquals = lEquals && this.maxRequeues == that.maxRequeues;
        lEquals = lEquals && this.maxCharges == that.maxCharges;
        lEquals = lEquals && this.maxRedials == that.maxRedials;
        lEquals = lEquals && this.startHour == that.startHour;
        lEquals = lEquals && this.startMinute == that.startMinute;
        lEquals = lEquals && this.stopHour == that.stopHour;
        lEquals = lEquals && this.stopMinute == that.stopMinute;
        lEquals = lEquals && this.startTime1 == that.startTime1;
        lEquals = lEquals && this.stopTime1 == that.stopTime1;
        lEquals = lEquals && this.startTime2 == that.startTime2;
        lEquals = lEquals && this.stopTime2 == that.stopTime2;
        lEquals = lEquals && this.startTime3 == that.startTime3;
        lEquals = lEquals && this.stopTime3 == that.stopTime3;
        lEquals = lEquals && this.maxDialTime == that.maxDialTime;
        lEquals = lEquals && this.maxAsapTime == that.maxAsapTime;
        lEquals = lEquals && this.asapMaxDialAttemps == that.asapMaxDialAttemps;
        // Defers to the ANI settings class's own equals, so whether two profiles are identical
        // here depends on how that class defines equality.
        if (this.anisForOutbound == null) {
            lEquals = lEquals && (that.anisForOutbound == null);
        } else {
            lEquals = lEquals && this.anisForOutbound.equals(that.anisForOutbound);
        }
        if (this.anisForTransConf == null) {
            lEquals = lEquals && (that.anisForTransConf == null);
        } else {
            lEquals = lEquals && this.anisForTransConf.equals(that.anisForTransConf);
        }
        // Objects.equals gives the same null handling as the explicit null branches above it.
        lEquals = lEquals && Objects.equals(this.dedicatedQcbAni, that.dedicatedQcbAni);
        return lEquals;
    }

    @Override
    public int hashCode()
    {
        // Starts at 17 and folds each field in as result = 37 * result + fieldHash, in field
        // declaration order; int overflow wraps silently. It covers id and every field that
        // isIdentical compares, so objects that equals accepts get the same hash.
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 37 * result + ((this.description != null) ? this.description.hashCode() : 0);
        // Folds a long into an int by XOR-ing its high and low halves: flags 5 gives 5 ^ 0 = 5,
        // while 0x100000001 gives 0x100000000, whose low 32 bits, and so the int cast, are 0.
        result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
        result = 37 * result + this.maxQueueTime;
        result = 37 * result + this.callPriority;
        result = 37 * result + this.maxRequeues;
        result = 37 * result + this.maxCharges;
        result = 37 * result + this.maxRedials;
        result = 37 * result + this.startHour;
        result = 37 * result + this.startMinute;
        result = 37 * result + this.stopHour;
        result = 37 * result + this.stopMinute;
        result = 37 * result + (int) (this.startTime1 ^ (this.startTime1 >>> 32));
        result = 37 * result + (int) (this.stopTime1 ^ (this.stopTime1 >>> 32));
        result = 37 * result + (int) (this.startTime2 ^ (this.startTime2 >>> 32));
        result = 37 * result + (int) (this.stopTime2 ^ (this.stopTime2 >>> 32));
        result = 37 * result + (int) (this.startTime3 ^ (this.startTime3 >>> 32));
        result = 37 * result + (int) (this.stopTime3 ^ (this.stopTime3 >>> 32));
        result = 37 * result + this.maxDialTime;
        result = 37 * result + (int) (this.maxAsapTime ^ (this.maxAsapTime >>> 32));
        result = 37 * result + this.asapMaxDialAttemps;
        result = 37 * result + ((this.anisForOutbound != null) ? this.anisForOutbound.hashCode() : 0);
        result = 37 * result + ((this.anisForTransConf != null) ? this.anisForTransConf.hashCode() : 0);
        result = 37 * result + ((this.dedicatedQcbAni != null) ? this.dedicatedQcbAni.hashCode() : 0);
        return result;
    }

    /**
     * Returns the stored string, which may be null; this field is part of toString, isIdentical
     * and hashCode like the others.
     */
    public String getDedicatedQcbAni()
    {
        return dedicatedQcbAni;
    }

    /**
     * Set the dedicatedQcbAni value.
     */
    public void setDedicatedQcbAni(String dedicatedQcbAni)
    {
        this.dedicatedQcbAni = dedicatedQcbAni;
    }
}
