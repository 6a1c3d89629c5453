/*
 * Builds and reads session descriptions as serializable values. The create methods hand out empty
 * parts for callers to fill, and parse turns an SDP text into the same classes. Each class's
 * toString writes its own lines, so SdpImpl.toString yields the whole text. While parsing, the
 * last m= line read decides where later lines go: c= and a= lines belong to the session until the
 * first m=, and to the current media after it. Only v, o, c, m and a lines are read; a text with
 * no v= line, or with a line not shaped "x=...", is rejected.
 */
package com.syratec.telecom.sdp.impl;

import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpConnection;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.SdpOrigin;
import com.syratec.telecom.sdp.SdpParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Session descriptions as plain values (RFC 4566): they cross the wire between the core and the
 * telephony hosts, and toString gives the SDP text a SIP message carries.
 */
public class SdpFactoryImpl implements SdpFactory {

    /**
     * Every line the toString methods write ends with this; parse also accepts lines ended by a
     * bare LF.
     */
    private static final String CRLF = "\r\n";

    @Override
    public Sdp createSdp() {
        return new SdpImpl();
    }

    @Override
    public SdpMedia createMedia() {
        return new SdpMediaImpl();
    }

    @Override
    public SdpConnection createConnection(String address) {
        return new SdpConnectionImpl(address);
    }

    @Override
    public SdpOrigin createOrigin(String username, long sessionId, long sessionVersion, String address) {
        return new SdpOriginImpl(username, sessionId, sessionVersion, address);
    }

    /**
     * Reads the lines "type=value" of an SDP text (CRLF or LF ended). The o=, c= and m= lines are
     * kept, with the a= lines of each media and its rtpmap formats; the other lines are skipped.
     */
    @Override
    public Sdp parse(String text) throws SdpParseException {
        // A null text is reported as a parse failure instead of reaching split.
        if (text == null) {
            throw new SdpParseException("No SDP text");
        }
        SdpImpl sdp = new SdpImpl();
        // Null while still at session level; after an m= line it holds that media, which takes the
        // c= and a= lines that follow.
        SdpMediaImpl media = null;
        // Records only that a v= line appeared; its value is never checked.
        boolean version = false;
        for (String raw : text.split("\r?\n")) {
            // Trimming drops stray blanks and a CR left on a last line that has no LF; lines that
            // are then empty are skipped.
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            // A line needs a type letter followed by '='; "x" or "xy" throw, while "x=" passes
            // with an empty value.
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw new SdpParseException("Not an SDP line: " + line);
            }
            char type = line.charAt(0);
            String value = line.substring(2).trim();
            // s=, t=, b= and other lines fall to default and are dropped, so toString later writes
            // its fixed s= and t= lines instead.
            switch (type) {
                case 'v':
                    version = true;
                    break;
                case 'o':
                    sdp.setOrigin(parseOrigin(value));
                    break;
                case 'c':
                    // Before any m= line this becomes the session connection, and a second one
                    // replaces the first; after an m= line it is appended to that media's list.
                    SdpConnectionImpl conn = parseConnection(value);
                    if (media == null) {
                        sdp.setConnection(conn);
                    } else {
                        media.connections.add(conn);
                    }
                    break;
                case 'm':
                    // Each m= line starts a new media, and the following lines attach to it until
                    // the next m= line.
                    media = parseMedia(value);
                    sdp.getMedias().add(media);
                    break;
                case 'a':
                    // Session-level a= lines are dropped. The name ends at the first colon:
                    // "rtpmap:0 PCMU/8000" gives name "rtpmap" and value "0 PCMU/8000", while
                    // "sendrecv" gives a null value and is written back without a colon.
                    if (media != null) {
                        int colon = value.indexOf(':');
                        String name = colon < 0 ? value : value.substring(0, colon);
                        String attrValue = colon < 0 ? null : value.substring(colon + 1);
                        media.attributes.add(new Attribute(name, attrValue));
                    }
                    break;
                default:
                    break;
            }
        }
        // Checked after all lines are read, so the v= line may appear anywhere in the text.
        if (!version) {
            throw new SdpParseException("No version line in SDP");
        }
        return sdp;
    }

    private static SdpOriginImpl parseOrigin(String value) throws SdpParseException {
        String[] f = value.split("\\s+");
        if (f.length != 6) {
            throw new SdpParseException("Wrong origin: " + value);
        }
        try {
            return new SdpOriginImpl(f[0], Long.parseLong(f[1]), Long.parseLong(f[2]), f[5]);
        } catch (NumberFormatException e) {
            throw new SdpParseException("Wrong origin: " + value);
        }
    }

    /**
     * Needs exactly three fields with network type IN. The address type field is not checked,
     * since addressType derives it again on output.
     */
    private static SdpConnectionImpl parseConnection(String value) throws SdpParseException {
        String[] f = value.split("\\s+");
        if (f.length != 3 || !"IN".equals(f[0])) {
            throw new SdpParseException("Wrong connection: " + value);
        }
        // A multicast address may carry "/ttl"; the address is what is before it.
        int slash = f[2].indexOf('/');
        return new SdpConnectionImpl(slash < 0 ? f[2] : f[2].substring(0, slash));
    }

    /**
     * "audio 49170 RTP/AVP 0 8" gives type audio, port 49170, transport RTP/AVP and formats 0 and
     * 8. A port written as "49170/2" keeps 49170 and drops the count.
     */
    private static SdpMediaImpl parseMedia(String value) throws SdpParseException {
        String[] f = value.split("\\s+");
        if (f.length < 3) {
            throw new SdpParseException("Wrong media: " + value);
        }
        SdpMediaImpl media = new SdpMediaImpl();
        media.type = f[0];
        try {
            int slash = f[1].indexOf('/');
            media.port = Integer.parseInt(slash < 0 ? f[1] : f[1].substring(0, slash));
        } catch (NumberFormatException e) {
            throw new SdpParseException("Wrong media port: " + value);
        }
        media.transport = f[2];
        for (int i = 3; i < f.length; i++) {
            media.formats.add(f[i]);
        }
        return media;
    }

    /**
     * Mutable. getMedias returns the live list, so callers add medias to it directly.
     */
    static final class SdpImpl implements Sdp, Serializable {

        private static final long serialVersionUID = 1L;

        private SdpOrigin origin;
        private SdpConnection connection;
        private final List<SdpMedia> medias = new ArrayList<SdpMedia>();

        @Override
        public void setOrigin(SdpOrigin origin) {
            this.origin = origin;
        }

        @Override
        public SdpConnection getConnection() {
            return connection;
        }

        @Override
        public void setConnection(SdpConnection connection) {
            this.connection = connection;
        }

        @Override
        public List<SdpMedia> getMedias() {
            return medias;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("v=0").append(CRLF);
            SdpOrigin o = origin;
            if (o == null) {
                o = new SdpOriginImpl("-", 0, 0, connection == null ? "0.0.0.0" : connection.getAddress());
            }
            sb.append("o=").append(o).append(CRLF);
            // The s= and t= lines are fixed, whatever the parsed text carried.
            sb.append("s=-").append(CRLF);
            if (connection != null) {
                sb.append("c=").append(connection).append(CRLF);
            }
            sb.append("t=0 0").append(CRLF);
            for (SdpMedia m : medias) {
                sb.append(m);
            }
            return sb.toString();
        }
    }

    static final class SdpOriginImpl implements SdpOrigin, Serializable {

        private static final long serialVersionUID = 1L;

        private final String username;
        private final long sessionId;
        private final long sessionVersion;
        private final String address;

        SdpOriginImpl(String username, long sessionId, long sessionVersion, String address) {
            // A null or empty username becomes "-", so the origin line always has all its fields;
            // the address is kept as given.
            this.username = username == null || username.isEmpty() ? "-" : username;
            this.sessionId = sessionId;
            this.sessionVersion = sessionVersion;
            this.address = address;
        }

        @Override
        public String toString() {
            return username + " " + sessionId + " " + sessionVersion + " IN " + addressType(address) + " " + address;
        }
    }

    static final class SdpConnectionImpl implements SdpConnection, Serializable {

        private static final long serialVersionUID = 1L;

        private final String address;

        SdpConnectionImpl(String address) {
            this.address = address;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "IN " + addressType(address) + " " + address;
        }
    }

    /**
     * One a= line of a media. A null value marks a property attribute with no colon.
     */
    static final class Attribute implements Serializable {

        private static final long serialVersionUID = 1L;

        final String name;
        final String value;

        Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return value == null ? name : name + ":" + value;
        }
    }

    static final class SdpMediaImpl implements SdpMedia, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A new media is audio over RTP/AVP on port 0 until it is set.
         */
        private String type = "audio";
        private int port;
        private String transport = "RTP/AVP";
        private final List<String> formats = new ArrayList<String>();
        private final List<Attribute> attributes = new ArrayList<Attribute>();
        private final List<SdpConnection> connections = new ArrayList<SdpConnection>();

        @Override
        public String getType() {
            return type;
        }

        @Override
        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String getTransport() {
            return transport;
        }

        @Override
        public void setTransport(String transport) {
            this.transport = transport;
        }

        @Override
        public void addFormat(String payload, String name, int rate, String channels) {
            // The payload is listed once, but an rtpmap is appended on every call, so adding the
            // same payload twice writes two rtpmap lines.
            if (!formats.contains(payload)) {
                formats.add(payload);
            }
            attributes.add(new Attribute("rtpmap", payload + " " + name + "/" + rate + (channels == null ? "" : "/" + channels)));
        }

        @Override
        public void addAttribute(String name, String value) {
            attributes.add(new Attribute(name, value));
        }

        @Override
        public void setAttribute(String name, String value) {
            int at = -1;
            // The index only advances when nothing is removed, because a removal shifts the next
            // entry into i. The position of the first match is remembered.
            for (int i = 0; i < attributes.size(); ) {
                if (attributes.get(i).name.equals(name)) {
                    if (at < 0) {
                        at = i;
                    }
                    attributes.remove(i);
                } else {
                    i++;
                }
            }
            // The new attribute takes the first match's place, or goes last when there was none:
            // with names a, b, a, setting a gives a (new), b.
            attributes.add(at < 0 ? attributes.size() : at, new Attribute(name, value));
        }

        @Override
        public String getFirstAttribute(String name) {
            // Returns null both when the name is absent and when it is a property attribute.
            for (Attribute a : attributes) {
                if (a.name.equals(name)) {
                    return a.value;
                }
            }
            return null;
        }

        @Override
        public SdpConnection getFirstConnection() {
            return connections.isEmpty() ? null : connections.get(0);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("m=").append(type).append(' ').append(port).append(' ').append(transport);
            // With no formats the m= line would end after the transport, so "1" is written as its
            // format.
            if (formats.isEmpty()) {
                // An application (MRCP) media has no payload formats; its format is "1".
                sb.append(" 1");
            }
            for (String f : formats) {
                sb.append(' ').append(f);
            }
            sb.append(CRLF);
            // The media's own c= lines come before its a= lines.
            for (SdpConnection c : connections) {
                sb.append("c=").append(c).append(CRLF);
            }
            for (Attribute a : attributes) {
                sb.append("a=").append(a).append(CRLF);
            }
            return sb.toString();
        }
    }

    private static String addressType(String address) {
        return address != null && address.indexOf(':') >= 0 ? "IP6" : "IP4";
    }
}
