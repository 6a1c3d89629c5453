/*
 * Carries what a player needs for one media item: its kind, database ID, file name, expected
 * duration, pause timeout and resource threshold. The values are fixed at construction and read
 * through getters, except type and duration, which are also package-visible fields.
 */
package com.syratec.cc.cm;

/**
 * Base player parameters
 */
public class PlayerParams
{
    public enum Type
    {
    	PROMPT,
    	RECORDING,
    }

    private final Long dbID;
    
    private final long pauseTimeout;
    
    private final float resThresh;
    
    private final String filename;

    final Type type;

	final long duration;

    /**
     * dbID and filename are stored as given, with no null check.
     */
    public PlayerParams(Type type, Long dbID, String filename, Long duration, long pauseTimeout, float resThresh)
    {
        super();

        this.type = type;
    	this.dbID = dbID;
        this.resThresh = resThresh;
        this.pauseTimeout = pauseTimeout;
        this.filename = filename;
        // A null duration is stored as 0, so getDuration never has to deal with null.
        this.duration = duration != null ? duration.longValue() : 0;
    }

    public Type getType()
    {
        return this.type;
    }

    public Long getDbID()
    {
        return dbID;
    }

    public String getFilename()
    {
        return filename;
    }

    public float getResThreshold()
    {
        return resThresh;
    }

    public long getPauseTimeout()
    {
        return pauseTimeout;
    }

    public long getDuration()
	{
		return duration;
	}

	@Override
    public String toString()
    {
    	return type + " - dbID: "+dbID+"filename:"+filename+", duration: " + duration + ", pauseTimeout: " + pauseTimeout + ", resThreshold: " + resThresh;
    }
}
