package com.syratec.telecom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media settings of an RTP channel: the codecs in order of preference (given as a comma
 * separated list of names, e.g. "ulaw,g729"), the packet time in ms, the profile flags (bit 1:
 * SS, bit 2: media capability 2, bit 256: NAT), the RFC 2833 payload type and the SRTP crypto
 * suites.
 */
public class CodecProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    public final List<RtpCodec> codecs;
    public final int ptime;
    public final long flags;
    public final int rfc2833PType;
    public final String cryptoSuites;

    /** G.711 u-law, 20 ms, no flags, telephone events on payload type 101. */
    public CodecProfile() {
        this("ulaw", 20, 0L);
    }

    public CodecProfile(String codecs, int ptime, long flags) {
        // Telephone events on payload type 101 and no crypto suites.
        this(codecs, ptime, flags, 101, null);
    }

    public CodecProfile(String codecs, int ptime, long flags, int rfc2833PType, String cryptoSuites) {
        // Unmodifiable, so the public final field cannot be changed through the list.
        this.codecs = Collections.unmodifiableList(parseCodecs(codecs));
        this.ptime = ptime;
        this.flags = flags;
        this.rfc2833PType = rfc2833PType;
        this.cryptoSuites = cryptoSuites;
    }

    /** The known codecs of a comma separated list; unknown names are left out. */
    static List<RtpCodec> parseCodecs(String codecs) {
        List<RtpCodec> list = new ArrayList<RtpCodec>();
        if (codecs != null) {
            // The names are passed on as split, with any spaces around them kept.
            for (String name : codecs.split(",")) {
                RtpCodec c = RtpCodec.getByName(name);
                // A codec named twice is kept once, at its first place, so the order of preference
                // holds.
                if (c != null && !list.contains(c)) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "CodecProfile[codecs=" + codecs + ", ptime=" + ptime + ", flags=" + flags + ", rfc2833=" + rfc2833PType
                + ", crypto=" + cryptoSuites + "]";
    }
}
