/*
 * Holds named encoding presets, each a SingleConfig of channels, quality and bitrate keyed by a
 * performance name, and tracks one of them as current. configure adds or replaces a preset,
 * setPerformance selects one, and the getters read from the current preset. When no preset has
 * been selected, the getters fall back to an arbitrary stored preset. getDefault lazily builds a
 * shared instance holding "fast" and "slow" presets and selects "fast".
 */
package com.syratec.inf.audioEncoder;

import java.util.HashMap;
import java.util.prefs.BackingStoreException;

import org.jboss.logging.Logger;

public class EncodingConfiguration {
    // performance: slow/fast; channels: 1/2; quality: low/high;
    //               bitrate: bitrate in bits
    public void configure(String performance, int channels, 
            String quality, float bitrate)
    {
        // A second call with the same performance name replaces the earlier preset.
        configs.put(performance, 
                new SingleConfig(channels, quality, bitrate));
    }
    
    private HashMap configs = new HashMap();
    private SingleConfig currentConfig = null;
    public void setPerformance(String performance) 
        throws BackingStoreException
    {
        if (configs.containsKey(performance) == false)
            throw new BackingStoreException(
                    "performance " + performance + " wasn't configured");
        // Only names already passed to configure are accepted; otherwise the current preset is
        // left unchanged.
        currentConfig = (SingleConfig)configs.get(performance);
    }
    
    private void mustBeConfigured() throws BackingStoreException {
        if (currentConfig == null) {
            if (configs.isEmpty())
                throw new BackingStoreException(
                    "performance wasn't configured");
            // HashMap iteration order is unspecified, so the preset picked here depends on the
            // map, not on the order of configure calls, and it then stays current.
            log.warn("Wasn't configured - autoconf");
            //choice any value
            currentConfig = (SingleConfig)configs.values().iterator().next();
        }
    }
    
    public int getChannels() throws BackingStoreException {
        mustBeConfigured();
        return currentConfig.channels;
    }
    
    public String getQuality() throws BackingStoreException {
        mustBeConfigured(); 
        return currentConfig.quality;
    }
    
    public float getBitrate() throws BackingStoreException {
        mustBeConfigured(); 
        return currentConfig.bitrate;
    }
    public static EncodingConfiguration getDefault() {
        if (defaultConfig == null) {
            defaultConfig = new EncodingConfiguration();
            // 16*1024 is 16384 bits, which the lame encoder turns into an average bitrate of 16.
            defaultConfig.configure("fast", 1, "low", 16*1024);
            defaultConfig.configure("slow", 1, "high", 16*1024);
            
            try {
                defaultConfig.setPerformance("fast");
            } catch (BackingStoreException ex) {
                if (log.isDebugEnabled())
                    log.error("internal error - not found configured"
                            + " performance");
            }
        }
        return defaultConfig;
    }
    
    private static EncodingConfiguration defaultConfig = null;
    private final static Logger log = 
        Logger.getLogger(EncodingConfiguration.class);
}
