package com.syratec.inf.media;

import java.io.Serializable;

import org.jboss.logging.Logger;

/**
 * Holds the bandwidth shaping settings of one line: a cycle consists of a
 * transmission of at most one block followed by a minimal pause.
 */
public class LineConf implements Serializable
{
    private static final long serialVersionUID = -4265709537245639155L;

	private static final Logger log = Logger.getLogger(LineConf.class);

    /**
     * Duration of one cycle (transmission plus pause) in milliseconds
     */
    private int cycleDuration;

    /**
     * This is minimal pauses can be effective in the cycle
     */
    private int minPauseMS;

    /**
     * This is maximal block size can be requested via one cycle
     */
    private int blockSize;

    private boolean shapingEnabled = false;

	//
	// Configuration constructors
	//
    
	/**
	 * Builds a shaping configuration from an explicit cycle duration.
	 * 
	 * @param maxTransmissionDuration - duration of transmission in one cycle, ms
	 * @param cycleDuration - full cycle duration (transmission plus pause), ms
	 * @param bandwidth - bytes per second while transmitting
	 */
	public LineConf(int maxTransmissionDuration, int cycleDuration, float bandwidth)
	{
		// Cycle duration is taken as given here, so the pause is whatever remains after the
		// transmission window. A cycle shorter than the transmission leaves a negative pause.
		this.cycleDuration 		= cycleDuration;
		// Bytes allowed per cycle at the given rate. For example, 1000000 B/s over 200 ms gives
		// 200000 bytes. The float result is truncated.
		this.blockSize 			= (int)(bandwidth * maxTransmissionDuration / 
				1000);
		this.minPauseMS 		= cycleDuration - maxTransmissionDuration;
		this.shapingEnabled 	= true;
	}
	
	/**
	 * This constructor will convert parameters to main format
	 * 
	 * @param maxTransmissionDuration
	 * @param reserveRatio
	 * @param bandwidth
	 */
	public LineConf(int maxTransmissionDuration, float reserveRatio, float bandwidth)
	{
	    // The ratio is the share of the cycle spent transmitting and is clamped to 0.01..0.9. Too
	    // small a ratio would stretch the cycle enormously, and at 1 or above the pause would be
	    // zero or negative.
	    if (reserveRatio < .01f)
        {
	        log.error("rise reserve ratio from " + reserveRatio +  " to minimal " + .01f);
            reserveRatio = .01f;
        }

        if (reserveRatio > .9f)
        {
            log.warn("decrease reserve ratio from " + reserveRatio +  " to maximal " + .9f);
            reserveRatio = .9f;
        }
        
		config(maxTransmissionDuration, reserveRatio, bandwidth, true);
	}

    /**
     * Shaped line with a 200 ms transmission and a 0.5 ratio. That makes a 400 ms cycle with a 200
     * ms pause.
     */
    public LineConf(float bandwidth)
    {
        
        config(200, 0.5f, bandwidth, true);
        
    }
	//
	// Accessors	
	//
	public int getMaxTransmissionDuration()
	{
		// Derived from the stored fields rather than kept separately. It is zero if the pause
		// equals the cycle, which would make getBandwidth divide by zero.
		return cycleDuration - minPauseMS;
	}
	
	/**
	 * @return minPauseMS
	 */
	public int getMinPause()
	{
		return minPauseMS;
	}
	
	public int getCycleDuration()
	{
		return cycleDuration;
	}
	
	/**
	 * @return blockSize
	 */
	public int getBlockSize()
	{
		return blockSize;
	}
	
    /**
     * @return bandwidth in bytes per second
     */
    public long getBandwidth()
    {
        // Long arithmetic: blockSize is widened before multiplying by 1000, so large block sizes
        // do not overflow.
        return (long) blockSize * 1000 / getMaxTransmissionDuration();
    }
    
    /**
     * Default configuration with shaping disabled. The block size is still computed: about 2 MB/s
     * over 200 ms gives 409715 bytes.
     */
    public LineConf()
	{
	    config(200, 0.5f, 
	            2048576F,
	            false);
	}
	

	public String toString()
	{
		return	"{" +			
				"cycleDuration = " + getCycleDuration() + ", " +
				"minPauseMS = " + getMinPause() + ", " + 
				"blockSize = " +  	getBlockSize() + ", " +
				"shapingEnable = " + shapingEnabled +
				"}";
	}

	public boolean isShapingEnabled() 
	{
		return shapingEnabled;
	}

	public void setShapingEnabled(boolean shapingEnable) 
	{
		this.shapingEnabled = shapingEnable;
	}
	
    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj == null)
            return false;
        
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        final LineConf other = (LineConf) obj;

        if (shapingEnabled != other.shapingEnabled)
            return false;
        
        // Two disabled configurations compare equal whatever their sizes. hashCode is not
        // overridden, so instances must not be used as hash keys.
        if (shapingEnabled == false)
        {
            return true;
        }
        
        if (blockSize != other.blockSize
                || cycleDuration != other.cycleDuration
                || minPauseMS != other.minPauseMS)
        {
            return false;
        }
    
        return true;
    }
    
    private final void config(int maxTransmissionDuration, float reserveRatio, float bandwidth, boolean isShapingEnabled)
    {
        // The cycle is the transmission time divided by the transmitting share, truncated. For
        // example, 200 / 0.5 gives 400 ms, and with the 0.01 minimum, 200 ms gives a 20000 ms
        // cycle.
        this.cycleDuration  =   (int) (maxTransmissionDuration / reserveRatio);
        this.minPauseMS     =   cycleDuration - maxTransmissionDuration;
        this.blockSize      =   (int)(bandwidth * maxTransmissionDuration / 1000);
        shapingEnabled      =   isShapingEnabled;
    }
}
