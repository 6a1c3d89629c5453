/*
 * Converts a Vector of Serializable stats items to and from a transport form chosen by two flags:
 * the Vector itself, Kryo bytes, gzip-compressed Java serialization bytes, or gzip-compressed Kryo
 * bytes. pack writes a distinct prefix ahead of each Kryo payload, and unpack tests those prefixes
 * on the raw bytes to pick a decoder, treating any other byte array as gzip Java serialization.
 * Each thread keeps its own registered Kryo instance. Both calls fill a caller-supplied PerfStats
 * with format, item count, byte size and elapsed time.
 */
package com.syratec.inf.interfaces;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.util.IntIntMap;
import com.syratec.util.LongIntMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.objenesis.instantiator.ObjectInstantiator;

/**
 * Holds stats.
 */
public class StatsContainer {

    /**
     * Prefix written before a gzip-compressed Kryo payload; it sits outside the gzip stream so
     * unpack can test it on the raw bytes.
     */
    private static final byte[] KRYO_GZ_MAGIC = {67, 82, 89, 79, 103, 122};
    /**
     * Prefix for an uncompressed Kryo payload; it must differ from the gzip prefix, since unpack
     * tests the gzip one first and falls back to this one.
     */
    private static final byte[] KRYO_NOGZ_MAGIC = {67, 82, 89, 79, 110, 99};
    /**
     * Format labels recorded into PerfStats.format; they are never written into the payload
     * itself.
     */
    private static final String FORMAT_JAVA_SERIALIZATION = "JavaSerialization";
    private static final String FORMAT_JAVA_SERIALIZATION_GZIP = "JavaSerializationGzip";
    private static final String FORMAT_KRYO_SERIALIZATION = "KryoSerialization";
    private static final String FORMAT_KRYO_SERIALIZATION_GZIP = "KryoSerializationGzip";
    /**
     * Applied to every Java-deserialized payload: classes matching the listed patterns are allowed
     * and the trailing !* rejects every other class, so a payload holding any other class fails to
     * read.
     */
    private static final ObjectInputFilter JAVA_SERIALIZATION_FILTER =
            ObjectInputFilter.Config.createFilter("java.lang.*;java.util.**;com.five9.**;!*");

    /**
     * One Kryo per thread, since a Kryo instance keeps per-call state and is not meant to be
     * shared between threads; each is built by createKryo on first use in that thread.
     */
    private static final ThreadLocal<Kryo> kryos = new ThreadLocal<Kryo>() {
        @Override
        protected Kryo initialValue() {
            return createKryo();
        }
    };

    private StatsContainer() {
    }

    /**
     * Registration order fixes the numeric ids Kryo writes for each class, so the writing and
     * reading sides must register the same classes in the same order or payloads are read back as
     * the wrong types.
     */
    private static Kryo createKryo() {
        Kryo kryo = new Kryo();
        kryo.register(Vector.class);
        kryo.register(HashSet.class);
        kryo.register(HashMap.class);
        // EnumMap has no no-argument constructor, so Kryo is given an instantiator that always
        // creates a map keyed by RecStateType; any EnumMap in a payload is rebuilt with that key
        // type.
        kryo.register(EnumMap.class).setInstantiator(new ObjectInstantiator() {
            @Override
            public Object newInstance() {
                return new EnumMap<AgentStateValue.RecStateType, Object>(AgentStateValue.RecStateType.class);
            }
        });
        kryo.register(LongIntMap.class);
        kryo.register(IntIntMap.class);
        kryo.register(CampaignStatsValue.class);
        kryo.register(ACDStatsValue.class);
        kryo.register(AgentStatsValue.class);
        kryo.register(AgentStateValue.class);
        kryo.register(AgentStateValue.Presence.class);
        kryo.register(AgentStateValue.RecStateType.class);
        kryo.register(AgentStateValue.RecState.class);
        kryo.register(CurrentAction.class);
        kryo.register(SkillGroupSnapshotValue.class);
        kryo.register(CampaignListStatsValue.class);
        kryo.register(CampaignPerformanceStatsValue.class);
        kryo.register(CampaignManagerStateValue.class);
        kryo.register(MaintenanceModeNotificationRecord.class);
        return kryo;
    }

    /**
     * Reverses pack: a Vector message is returned as it is, a byte array is decoded according to
     * its prefix, and anything else, null included, raises IOException. perfStats is cleared
     * first, so after a failure it holds only what was set before the throw.
     */
    public static Vector<Serializable> unpack(Serializable message, PerfStats perfStats) throws IOException {
        perfStats.clear();
        long timeStart = System.currentTimeMillis();
        Vector<Serializable> res = null;

        if (message instanceof Vector) {
            perfStats.format = FORMAT_JAVA_SERIALIZATION;
            res = (Vector<Serializable>) message;
        } else if (message instanceof byte[]) {
            byte[] bytes = (byte[]) message;
            perfStats.bytes = bytes.length;
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            if (startsWith(bytes, KRYO_GZ_MAGIC)) {
                perfStats.format = FORMAT_KRYO_SERIALIZATION_GZIP;
                // Reading into a throwaway buffer the size of the prefix moves the stream past it,
                // so the gzip reader starts at the compressed data.
                byte[] buf = new byte[KRYO_GZ_MAGIC.length];
                bais.read(buf);
                final Kryo kryo = getKryo();
                try (final GZIPInputStream gzis = new GZIPInputStream(bais); Input input = new Input(gzis)) {
                    res = kryo.readObject(input, Vector.class);
                }
            } else if (startsWith(bytes, KRYO_NOGZ_MAGIC)) {
                perfStats.format = FORMAT_KRYO_SERIALIZATION;
                byte[] buf = new byte[KRYO_NOGZ_MAGIC.length];
                bais.read(buf);
                final Kryo kryo = getKryo();
                try (Input input = new Input(bais)) {
                    res = kryo.readObject(input, Vector.class);
                }
            } else {
                // Any byte array without a Kryo prefix is taken as gzip Java serialization; a
                // plain uncompressed Java stream here fails in the GZIPInputStream constructor
                // with an IOException.
                perfStats.format = FORMAT_JAVA_SERIALIZATION_GZIP;
                try (final GZIPInputStream gzis = new GZIPInputStream(bais); ObjectInputStream ois = new ObjectInputStream(gzis)) {
                    // The filter is set before readObject so that it screens every class in the
                    // stream.
                    ois.setObjectInputFilter(JAVA_SERIALIZATION_FILTER);
                    res = (Vector<Serializable>) ois.readObject();
                } catch (ClassNotFoundException ex) {
                    // Wraps ClassNotFoundException so callers only have to handle IOException.
                    throw new IOException("Cannot deserialize message", ex);
                }
            }
        } else {
            throw new IOException("Unrecognized message format");
        }

        perfStats.timeElapsed = System.currentTimeMillis() - timeStart;
        // items is the element count of the decoded Vector, whichever of the decoders produced it.
        perfStats.items = res.size();
        return res;
    }

    /**
     * Mutable measurement holder that callers can reuse; pack and unpack call clear() on entry,
     * and the fields are package-private, so only code in this package sets them directly.
     */
    public static class PerfStats {
        String format;
        long timeElapsed;
        int items;
        int bytes;

        public void clear() {
            format = "UNKNOWN";
            timeElapsed = 0;
            items = 0;
            bytes = 0;
        }

        @Override
        public String toString() {
            return "format:" + format + ", time elapsed:" + timeElapsed + ", items:" + items + ", bytes:" + bytes;
        }
    }

    /**
     * Compares byte by byte up to the pattern length; returns false when v is shorter than pattern
     * and true for an empty pattern. Example: v {1,2,3} with pattern {1,2} gives true, with
     * {1,2,3,4} gives false.
     */
    public static boolean startsWith(byte[] v, byte[] pattern) {
        for (int i = 0; i < pattern.length; ++i) {
            if (i >= v.length || v[i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks one of four encodings from the two flags; the result is either v itself, when both
     * flags are false, or a byte array that unpack can decode. items is recorded before any
     * encoding starts.
     */
    public static Serializable pack(Vector<Serializable> v, boolean enableCompression, boolean enableKryoSerialization, PerfStats stats) throws IOException {
        stats.clear();
        stats.items = v.size();
        long timeStart = System.currentTimeMillis();
        try {
            Serializable res;
            if (!enableCompression) {
                if (!enableKryoSerialization) {
                    stats.format = FORMAT_JAVA_SERIALIZATION;
                    // Nothing is encoded here, so bytes and timeElapsed stay at the zero that
                    // clear() set.
                    res = v;
                } else {
                    stats.format = FORMAT_KRYO_SERIALIZATION;
                    final Kryo kryo = getKryo();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The prefix goes into the stream ahead of the Kryo output so unpack can
                    // detect the format.
                    baos.write(KRYO_NOGZ_MAGIC, 0, KRYO_NOGZ_MAGIC.length);
                    // Closing the Output flushes its buffer into baos; toByteArray must come after
                    // this block or the tail of the payload would be missing.
                    try (Output output = new Output(baos)) {
                        kryo.writeObject(output, v);
                    }
                    res = baos.toByteArray();
                    stats.bytes = ((byte[]) res).length;
                    stats.timeElapsed = System.currentTimeMillis() - timeStart;
                }

            } else {
                if (!enableKryoSerialization) {
                    stats.format = FORMAT_JAVA_SERIALIZATION_GZIP;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 4096-byte buffer without sync flush; closing the inner stream first and then
                    // the gzip stream writes the gzip trailer, so toByteArray below sees a
                    // complete gzip stream.
                    try (GZIPOutputStream gzos = new GZIPOutputStream(baos, 4096, false)) {
                        try (ObjectOutputStream oos = new ObjectOutputStream(gzos)) {
                            oos.writeObject(v);
                        }
                    }

                    res = baos.toByteArray();
                    stats.bytes = ((byte[]) res).length;
                    stats.timeElapsed = System.currentTimeMillis() - timeStart;
                } else {
                    stats.format = FORMAT_KRYO_SERIALIZATION_GZIP;
                    final Kryo kryo = getKryo();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Written to baos directly, before the GZIPOutputStream wraps it, so the
                    // prefix stays uncompressed.
                    baos.write(KRYO_GZ_MAGIC, 0, KRYO_GZ_MAGIC.length);
                    try (GZIPOutputStream gzos = new GZIPOutputStream(baos, 4096, false)) {
                        try (Output output = new Output(gzos)) {
                            kryo.writeObject(output, v);
                        }
                    }
                    res = baos.toByteArray();
                    stats.bytes = ((byte[]) res).length;
                    stats.timeElapsed = System.currentTimeMillis() - timeStart;
                }
            }
            return res;
        } catch (IOException ex) {
            stats.timeElapsed = System.currentTimeMillis() - timeStart;
            throw ex;
        }
    }

    /**
     * Returns the calling thread's Kryo; pack and unpack both use it, and it should not be handed
     * to another thread.
     */
    public static Kryo getKryo() {
        return kryos.get();
    }

}
