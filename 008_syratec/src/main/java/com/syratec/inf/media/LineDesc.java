/*
 * Holds the runtime state of one shaped line: its identity, the LineConf currently in effect, a
 * shaping flag, the set of users, the raw configuration string and its parsed periods.
 * needGenerateConfiguration links the raw and parsed forms, reporting true while shaping is on and
 * a non-empty string exists but no parsed periods do. setShapingEnabled keeps this line's flag and
 * the effective LineConf's flag in step. lastAccess is fixed at construction time, since the field
 * is final.
 */
package com.syratec.inf.media;

import com.syratec.inf.media.interfaces.BandwidthShaperConfigurable;
import com.syratec.inf.media.shaperConf.LineConfPeriod;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * This is one line-state descriptor
 * 
 *
 */
class LineDesc
{

    private LineConf lineConfEffective;
    private final LineId lineId;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("{lineId = ");
        buf.append(lineId.toString());

        buf.append(", lineConf = ");
        buf.append(lineConfEffective.toString());

        buf.append(", lastAccess = ");
        buf.append(LineConfPeriod.getDayTimeWithMS(lastAccess));

        buf.append(", isShapingEnabled = ");
        buf.append(shapingEnabled);

        buf.append(", number of users = " + users.size());
        buf.append("}");

        return buf.toString();
    }

    /**
     * Creates a line with the default configuration
     * 
     * @param lineId
     *            - Partition
     */
    public LineDesc(LineId lineId)
    {
        // The default LineConf has its own shaping flag off, while this line's flag is set true by
        // the chained constructor, so the two flags differ until setShapingEnabled is called.
        this(new LineConf(), lineId);
    }

    /**
     * @param lineConf
     * @param lineId
     */
    public LineDesc(LineConf lineConf, LineId lineId)
    {
        this(lineConf, lineId, true);
    }

    /**
     * @param lineConf
     * @param lineId
     * @param shapingEnabled
     */
    private LineDesc(LineConf lineConf, LineId lineId, boolean shapingEnabled)
    {
        this.lineConfEffective = lineConf;
        this.lineId = lineId;
        this.shapingEnabled = shapingEnabled;
    }

    /**
     * @return true if the line has no real partition or is not shaped
     */

    public boolean isTemp()
    {
        // A negative partition id marks a line without a real partition, for example the unshaped
        // partition id -1, and such a line counts as temporary whatever the flag says.
        return lineId.getPartitionId() < 0 || !this.shapingEnabled;
    }

    /**
     * @return lastAccess
     */
    public long getLastAccess()
    {
        return lastAccess;
    }

    public LineConf getLineConfEffective()
    {
        return lineConfEffective;
    }

    /**
     * Replaces the configuration currently in effect
     * 
     * @param lineConf
     */
    public void setLineConfEffective(LineConf lineConf)
    {
        this.lineConfEffective = lineConf;
    }

    /**
     * @return lineId
     */
    public LineId getLineId()
    {
        return lineId;
    }

    public boolean needGenerateConfiguration()
    {
        // Once a non-empty parsed set is stored this turns false, even if the raw string is
        // replaced later, because only emptiness of the parsed set is checked.
        return (isShapingEnabled() && getLineConf() != null
                && getLineConf().length() > 0 && (getLineConfParsed() == null || getLineConfParsed()
                .size() == 0));
    }

    public Set<BandwidthShaperConfigurable> getUsers()
    {
        // Returns the live set, so callers add and remove users directly; HashSet is not
        // synchronized.
        return users;
    }

    public boolean isShapingEnabled()
    {
        return shapingEnabled;
    }

    public void setShapingEnabled(boolean enabled)
    {
        this.shapingEnabled = enabled;

        if (lineConfEffective != null)
        {
            // The null check is needed because synchronizing on a null reference throws
            // NullPointerException; the flag on this line is already updated either way.
            synchronized (lineConfEffective)
            {
                lineConfEffective.setShapingEnabled(enabled);
            }
        }
    }

    public SortedSet<LineConfPeriod> getLineConfParsed()
    {
        return lineConfParsed;
    }

    public void setLineConfParsed(SortedSet<LineConfPeriod> lineConfParsed)
    {
        this.lineConfParsed = lineConfParsed;
    }

    public void setLineConf(String lineConf)
    {
        this.lineConf = lineConf;
    }

    public String getLineConf()
    {
        return lineConf;
    }

    /**
     * Set as initiation time
     */
    private final long lastAccess = System.currentTimeMillis();
    private boolean shapingEnabled = true;
    private final Set<BandwidthShaperConfigurable> users = new HashSet<BandwidthShaperConfigurable>();
    private SortedSet<LineConfPeriod> lineConfParsed = null;
    private String lineConf = null;
}
