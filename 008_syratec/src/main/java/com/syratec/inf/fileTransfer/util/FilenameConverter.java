/*
 * Turns a recording file name into a File by putting a prefix in front of it. The prefix mode
 * comes from a system property read once, when the shared INSTANCE is built: no prefix, a fixed
 * global prefix, or a per-domain prefix taken from the mount point of the domain's local NAS.
 * Per-NAS prefixes are cached in a map that is cleared all at once after the TTL runs out, so a
 * changed mount point shows up within one TTL. In local mode, lookup failures are logged and give
 * an empty prefix, so the name is used without a prefix.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.util.FileUtils;
import com.syratec.util.interfaces.NASFileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public final class FilenameConverter {
    private static final Logger logger = Logger.getLogger(FilenameConverter.class);

    public static final String PROP_MAPPING_TYPE = "five9.recording.filenameMapping";
    public static final String PROP_MAPPING_PREFIX = "five9.recording.filePrefix";

    public static final int MAPPING_TYPE_AS_IS   = 0;
    public static final int MAPPING_TYPE_GLOBAL  = 1;
    public static final int MAPPING_TYPE_LOCAL   = 2;

    /**
     * Read from a Long system property; the default is 3,600,000 ms.
     */
    public static final long PREFIX_TTL_MS = Long.getLong("five9.recording.filePrefixTTL", 60 * 60 * 1000); // 1 hour by default

    public static final FilenameConverter INSTANCE = new FilenameConverter();

    private final int mappingType;
    private final String globalPrefix;

    private final Map<Long, String> prefixByNASId = new HashMap<Long, String>();
    /**
     * Time after which the next lookup clears the whole cache. It is volatile because it is read
     * and written outside the map's lock.
     */
    private volatile long prefixResetTs = System.currentTimeMillis() + PREFIX_TTL_MS;

    FilenameConverter() {
        Logger logger = Logger.getLogger(getClass());

        // A missing or unparsable property gives the default, as-is. Out-of-range values such as
        // -1 or 3 are logged and also fall back to as-is, which keeps mappingType within 0..2.
        int mappingProp = Integer.getInteger(PROP_MAPPING_TYPE, MAPPING_TYPE_AS_IS);
        if (mappingProp < 0 || mappingProp > MAPPING_TYPE_LOCAL) {
            logger.error("Illegal property value: " + PROP_MAPPING_TYPE + '=' + mappingProp);
            mappingType = MAPPING_TYPE_AS_IS;
        }
        else {
            mappingType = mappingProp;
        }

        String prefixProp = System.getProperty(PROP_MAPPING_PREFIX);

        // Global mode without the prefix property logs an error and uses an empty prefix, which
        // then behaves like as-is.
        if (mappingType == MAPPING_TYPE_GLOBAL && prefixProp == null) {
            logger.error("Property " + PROP_MAPPING_PREFIX + " is not defined");
            globalPrefix = "";
        }
        else {
            globalPrefix = prefixProp == null ? "" : prefixProp;
        }

        logger.info("FilenameConverter initialized: mappingType=" + mappingType);
    }

    public int getMappingType() {
        return mappingType;
    }

    public String getGlobalPrefix() {
        return globalPrefix;
    }

    /**
     * The prefix is joined to the name directly, so a global prefix "/mnt/rec/" with "a.wav" gives
     * "/mnt/rec/a.wav". A global prefix needs its own trailing separator, while local prefixes
     * already end in '/'.
     */
    public synchronized File getFile(Long domainId, String filename) {
        String mappedFilename;

        switch (mappingType) {
            case MAPPING_TYPE_AS_IS:
                mappedFilename = filename;
                break;

            case MAPPING_TYPE_GLOBAL:
                mappedFilename = globalPrefix + filename;
                break;

            case MAPPING_TYPE_LOCAL:
                mappedFilename = getDomainPrefix(domainId) + filename;
                break;

            default:
                // Cannot be reached, because the constructor limits mappingType to the three
                // handled values.
                throw new AssertionError("Execution should never reach this point!");
        }

        return new File(mappedFilename);
    }

    /**
     * Loads the domain, then passes the ids of its primary and backup prompts NAS (null when a NAS
     * is absent) to NASFileUtil.getLocalNas, which picks the NAS whose cached mount point becomes
     * the prefix. Any Throwable, such as an unknown domain, is logged and gives "".
     */
    private String getDomainPrefix(Long domainId) {
        String prefix = null;

        String message = "domain by domainId";
        Long id = null;

        try {
            id = domainId;
            DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
            NASFileUtil nasFileUtil = FileUtils.getNasFileUtil();
            NASLocal primaryNas = dl.getPromptsNas();
            NASLocal backupNas = dl.getBackupDataCenterPromptsNas();
            Long nasId = nasFileUtil.getLocalNas(primaryNas == null ? null : primaryNas.getId(), backupNas == null ? null : backupNas.getId());

            prefix = tryStudyNasPrefix(nasId);

            return prefix != null ? prefix : "";
        }
        catch (Throwable e) {
            logger.warn("failed to find " + message + " by id=" + id, e);
            return "";
        }
    }

    /**
     * A null id gives "" in every mode, including global. Otherwise this applies the same mode
     * choice as getFile to a NAS id the caller already knows.
     */
    public String getNasPrefix(Long nasId) {
        if (nasId == null) {
            return "";
        }

        switch (mappingType) {
            case MAPPING_TYPE_AS_IS:
                return "";

            case MAPPING_TYPE_GLOBAL:
                return globalPrefix;

            case MAPPING_TYPE_LOCAL:
                // In local mode, a failed NAS lookup is logged and gives "" instead of throwing.
                try {
                    return tryStudyNasPrefix(nasId);
                }
                catch (Throwable e) {
                    logger.warn("failed to find NAS prefix by NAS Id = " + nasId, e);

                    return "";
                }


            default:
                throw new AssertionError("Execution should never reach this point!");
        }
    }

    /**
     * When the TTL has run out, the whole cache is cleared and this id is looked up again;
     * otherwise the cache is read first. On a miss the prefix is the mount point plus '/', so
     * "/nas1" becomes "/nas1/". A FinderException goes up to the callers, which log it. Threads
     * that miss at the same time may each do the lookup, and the later put overwrites the earlier
     * one.
     */
    private String tryStudyNasPrefix(Long nasId) throws FinderException {
        String prefix = null;
        long ts = System.currentTimeMillis();

        if (prefixResetTs < ts) {
            synchronized(prefixByNASId) {
                prefixByNASId.clear();
            }
            // The next reset is counted from this call's timestamp and is set outside the lock.
            prefixResetTs = ts + PREFIX_TTL_MS;
        }
        else {
            synchronized(prefixByNASId) {
                prefix = prefixByNASId.get(nasId);
            }
        }

        if (prefix == null) {
            NASLocal nasl = LocalHomes.getNASHome(false).findByPrimaryKey(nasId);
            prefix = nasl.getMountPoint() + '/';

            synchronized(prefixByNASId) {
                prefixByNASId.put(nasId, prefix);
            }
        }

        return prefix;
    }

    @Override
    public String toString() {
        // Shows the cached NAS-id-to-prefix entries, read under the map's lock.
        synchronized(prefixByNASId) {
            return prefixByNASId.toString();
        }
    }
}
