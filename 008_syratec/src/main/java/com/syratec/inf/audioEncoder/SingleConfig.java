/*
 * Plain holder for one encoding preset's channel count, quality name and target bitrate, read
 * directly by EncodingConfiguration.
 */
package com.syratec.inf.audioEncoder;

class SingleConfig {
    public int channels;     //1 or 2
    public String quality;   // fast/normal/slow
    public float bitrate;   //target bitrate
    
    SingleConfig(int channels, String quality, float bitrate) {
        this.channels = channels;
        this.quality = quality;
        this.bitrate = bitrate;
    }
}
