/*
 * Static helpers for time-based UUIDs. A single TimeBasedGenerator from java-uuid-generator,
 * seeded with a local interface MAC address or else a multicast address built by the library,
 * produces new UUIDs. The other methods convert between UUID, 16-byte arrays and strings, compare
 * UUIDs and recover the generation time. The parsing methods return null instead of throwing on
 * null or malformed input.
 */
package com.syratec.cc.eventLog;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.UUIDComparator;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UuidGen{
    private static final Logger log = LoggerFactory.getLogger(UuidGen.class);

    public static final String DEFAULT_UUID36 = "00000000-0000-0000-0000-000000000000";
    public static final UUID ZERO_UUID = new UUID(0, 0);

    // 100ns intervals between the UUID epoch (15 Oct 1582, 00:00:00 GMT) and the Unix epoch
    private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;

    /**
     * volatile so the double-checked locking in ensureGeneratorInitialized publishes a fully built
     * generator to other threads.
     */
    private static volatile TimeBasedGenerator timeGenerator;

    static {
        // Runs at class load, so getNextUuid can use timeGenerator without checking for null.
        ensureGeneratorInitialized();
    }

    private UuidGen() {

    }

    private static void ensureGeneratorInitialized(){
        if (timeGenerator == null) {
            synchronized (UuidGen.class) {
                if(timeGenerator == null) {
                    // fromInterface returns null when no suitable network interface is found,
                    // which triggers the multicast fallback.
                    EthernetAddress nic = EthernetAddress.fromInterface(); // NetworkInterface-based Mac address (if possible one)
                    if(nic == null){
                        nic = EthernetAddress.constructMulticastAddress();
                    }
                    timeGenerator = Generators.timeBasedGenerator(nic);
                }
            }
        }
    }

    public static UUID getNextUuid(){
        return timeGenerator.generate();
    }

    public static String getNextUuid36(){
        return getNextUuid().toString();
    }

    public static byte[] getNextUuidBytes(){
        return toBytes(getNextUuid());
    }

    /**
     * Writes the most significant half, then the least significant, in ByteBuffer's default
     * big-endian order; a null UUID gives null.
     */
    public static byte[] toBytes(UUID uuid){
        if(uuid == null){
            return null;
        }

        return ByteBuffer.wrap(new byte[16])
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    /**
     * Extract epoch time 'as of generating', since this timestamp was used by selected generator
     */
    public static long getEpochMilliFromUuid(UUID uuid){
        // uuid.timestamp() throws UnsupportedOperationException unless the UUID is version 1.
        // Subtracting the offset gives 100 ns units since the Unix epoch, and dividing by 10,000
        // yields milliseconds: 25,000 units past the offset gives 2.
        return (uuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000L;
    }

    public static UUID of(String str) {
        if(str == null) {
            return null;
        }

        try{
                // UUID.fromString throws IllegalArgumentException on malformed text; that is
                // logged here and turned into null.
                return UUID.fromString(str);
        }catch(Exception e){
            log.error(String.format("Unable to create UUID from string '%s'. ", str), e);
            return null;
        }
    }

    public static UUID of(byte[] bytes){
        if(bytes == null) {
            return null;
        }

        if (bytes.length != 16) {
            log.error("UUID byte array must contain exactly 16 bytes");
            return null;
        }

        // Reads the two halves in the order toBytes writes them, so of(toBytes(u)) equals u.
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        return new UUID(bb.getLong(), bb.getLong());
    }

    public static UUID of(long msb, long lsb){
        return new UUID(msb, lsb);
    }

    // builds a UUID by left-padding the suffix with the zero UUID
    public static UUID fromSuffix(String suffix){
        // A 12-character suffix is prefixed with the first 24 characters of DEFAULT_UUID36 to
        // reach 36, then parsed by of(String), which returns null if the result is not a valid
        // UUID.
        return UuidGen.of(padLeft(suffix));
    }

    public static int compare(UUID u1, UUID u2){
        return UUIDComparator.staticCompare(u1, u2);
    }

    private static String padLeft(String string){
        if (string == null){
            string = "";
        }

        // A null suffix becomes empty and yields DEFAULT_UUID36 itself; strings of 36 or more
        // characters are returned unchanged.
        return (string.length() < DEFAULT_UUID36.length())
                ? DEFAULT_UUID36.substring(0, DEFAULT_UUID36.length() - string.length()) + string
                : string;
    }
}
