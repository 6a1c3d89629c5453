package com.syratec.telecom;

/**
 * The RTP audio codecs, with their static payload type, SDP encoding name, clock rate and channel
 * count. A codec profile names them by their short name ("ulaw", "g729").
 */
public enum RtpCodec {
    /**
     * The static payload types are 0, 8, 4 and 18. Every codec here runs at 8000 Hz with one
     * channel.
     */
    PCMU(0, "PCMU", "ulaw", 8000, 1),
    PCMA(8, "PCMA", "alaw", 8000, 1),
    G723(4, "G723", "g723", 8000, 1),
    G729(18, "G729", "g729", 8000, 1);

    private final int payloadType;
    private final String name;
    private final String shortName;
    private final int rate;
    private final int numChannels;

    RtpCodec(int payloadType, String name, String shortName, int rate, int numChannels) {
        this.payloadType = payloadType;
        this.name = name;
        this.shortName = shortName;
        this.rate = rate;
        this.numChannels = numChannels;
    }

    public int getPayloadType() {
        return payloadType;
    }

    /** The SDP encoding name. */
    public String getName() {
        return name;
    }

    public int getRate() {
        return rate;
    }

    public int getNumChannels() {
        return numChannels;
    }

    /**
     * The codec of a short or SDP name, in any case; null when there is none.
     */
    public static RtpCodec getByName(String name) {
        if (name == null) {
            return null;
        }
        // The name is trimmed and matched ignoring case, so both " pcmu " and "ULAW" give PCMU.
        String n = name.trim();
        for (RtpCodec c : values()) {
            // No short name equals another codec's SDP name, so the first match is the only one.
            if (c.shortName.equalsIgnoreCase(n) || c.name.equalsIgnoreCase(n)) {
                return c;
            }
        }
        return null;
    }
}
