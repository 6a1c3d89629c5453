/*
 * Supplies the NAS file utility with its repository of NAS volumes, loaded from the database on
 * the first getNASRepository call. Loading records this host's main NAS id as the process-wide
 * default. It then adds each readable NAS, flagged by whether it belongs to the current data
 * center, and logs NASes that share a mount point. initIfNeed creates one shared instance,
 * registers it with FileUtils and calls getNASIndex right away.
 */
package com.syratec.util;

import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.interfaces.NASFileUtil;
import com.syratec.util.interfaces.NASRepository;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jboss.logging.Logger;

public class NASFileUtilImpl extends NASFileUtilCommonImpl implements NASFileUtil {

    private boolean initialized = false;
    /**
     * Set only after the NAS list is read; getNASRepository copies it into initialized.
     */
    private boolean nasesLoaded = false;

    private void init() {
        Collection<NASLocal> nasesLocal;
        try {
            // If the NAS list can't be read, init returns early and the repository stays empty; it
            // is not marked initialized, so a later call tries again.
            nasesLocal = LocalHomes.getNASHome(false).findAll();
            nasesLoaded = true;
        } catch (Throwable e) {
            log.error("failed to initialize - failed get NASes from database", e);
            return;
        }

        /*
         * Get the "default" NAS of this host.
         */
        try {
            HostLocal host = EJBUtils.getThisHost(false);
            Long mainNas = host.getMainNas().getId();
            // If getMainNas returns null, the call on it throws and lands in the catch below, like
            // any other lookup failure.
            NASFile.defaultNas = mainNas;
            log.info("defaultNas set to " + mainNas);
        } catch (Throwable defaultNasException) {
            String hostname = "<unknown>";
            HostLocal hl = null;
            try {
                hostname = PropUtil.getThisHostName();
                // If this host's own record can't be found either, the InvalidStateException
                // carries the default-NAS failure as its cause and leaves init before any NAS is
                // added.
                hl = LocalHomes.getHostHome(false).findByName(hostname);
            } catch(Throwable e) {
                InvalidStateException invalidStateException = new InvalidStateException("can't find host DB object by name " + hostname);
                invalidStateException.initCause(defaultNasException);
                throw invalidStateException;
            }

            // A core host without a default NAS stops here, before any NAS is added; any other
            // host continues.
            if (hl.hasRole(HostRole.CORE)) {
                log.fatal("failed to set default NAS - Core server must has default NAS", defaultNasException);
                return;
            }
            log.info("Can't set default NAS (either this host is not configured or default nas is not needed) : " + defaultNasException.getMessage());
        }
        Long localDC = EJBUtils.getCurrentDataCenterId();

        // Keyed by mount point and data center id, so one mount point reused in different data
        // centers is not a clash; the value is the first NAS id seen for that key.
        Map<Pair<String, Long>, Long> mountPointsAndDC = new HashMap<Pair<String, Long>, Long>();
        /* for loop for find the same mount point for nas in same dc */
        for (NASLocal nasLocal : nasesLocal) {
            try {
                DataCenterLocal nasDC = nasLocal.getDataCenter();
                Long nasDCId = nasDC == null ? null : nasDC.getId();
                // With no current data center, every NAS counts as local; with local DC 5, a NAS
                // in DC 5 is local, while one in DC 7 or with no DC is not.
                boolean isNASInCurrentDC = localDC == null ? true : localDC.equals(nasDCId);

                String nas_mountPoint = nasLocal.getMountPoint();
                Pair<String, Long> mountPointAndDC = new Pair<String, Long>(nas_mountPoint, nasDCId);

                NASRepository.NASValue nasValue = new NASRepository.NASValue(nasLocal.getId(), nas_mountPoint, isNASInCurrentDC);
                // The NAS joins the repository before the duplicate check, so a clashing NAS is
                // still added.
                super.getNASRepository().addNAS(nasValue);
                if (nas_mountPoint.equals(AudioConstants.AUDIO_ROOT_PATH) || nas_mountPoint.equals(AudioConstants.AUDIO_ROOT_PATH + File.separator)) {
                    // With a single NAS, a mount point equal to the audio root, with or without a
                    // trailing separator, is accepted silently.
                    if(nasesLocal.size() > 1) {
                        log.error("The mount_point of NAS equals to AUDIO_ROOT(=" + AudioConstants.AUDIO_ROOT_PATH + ") is strongly prohibited, some functionality may not work. NAS with id=" + nasValue.ID + " has mount_point=" + nasValue.mount_point);
                    }
                }
                if (mountPointsAndDC.containsKey(mountPointAndDC)) {
                    String message = ": there are two nases (" + mountPointsAndDC.get(mountPointAndDC) + " and " + nasValue.ID + ") with the same mount point('" + nasValue.mount_point + "'). Media file functionality will fail in some cases";
                    // Severity follows where the clash is: error when there is no current DC or
                    // the NAS is in it, warning for another known DC, and info for a NAS without a
                    // DC.
                    if(localDC != null && !localDC.equals(nasDCId)) {
                        if(nasDCId != null) {
                            log.warn("Another DC(id=" + nasDCId + ") " + message);
                        } else {
                            log.info("unconfigured DC(NULL) " + message);
                        }
                    }
                    else {
                        log.error("Current DC(id=" + localDC + ") " + message);
                    }
                } else {
                    mountPointsAndDC.put(mountPointAndDC, nasValue.ID);
                }

            } catch (Throwable e) {
                try {
                    // A NAS that fails to read is skipped and the loop goes on; the inner try
                    // covers building the message from the NAS itself.
                    log.warn("Workaround: failed to read nas:" + nasLocal);
                } catch (Exception e1) {
                    log.warn("Workaround: failed to read nas", e1);
                }
            }
        }
    }

    public NASFileUtilImpl() {
        try {
            // Only warns about an empty or unexpected audio root; failures from setDefaultPath are
            // logged and swallowed, so construction does not fail.
            if (AudioConstants.AUDIO_ROOT_PATH.length() < 1) {
                log.warn("five9.audio.root is undefined. The result unpredictable");
            }
            if (false == "/five9inf/audio".equals(AudioConstants.AUDIO_ROOT_PATH)) {
                log.warn("five9.audio.root has probably wrong value: " + AudioConstants.AUDIO_ROOT_PATH);
            }
            setDefaultPath(AudioConstants.AUDIO_ROOT_PATH);
        } catch (Exception ignore) {
            log.info("failed to set the default path - probably the varibale isn't defined");
        }
    }

    private static final Logger log = Logger.getLogger(NASFileUtilImpl.class);
    private static NASFileUtil singleton = null;

    public static void initIfNeed() {

        if (singleton == null) {

            synchronized (NASFileUtilImpl.class) {
                // Rechecked under the class lock, so two threads that both saw null create just
                // one instance.
                if (singleton == null) {
                    log.debug("singleton created");
                    
                    singleton = new NASFileUtilImpl();
                    FileUtils.setNasFileUtil(singleton);
                    // A mismatch is only logged, and initialization goes on.
                    if(FileUtils.getNasFileUtil() != singleton) {
                        log.error("failed to initialize");
                    }
                    // The returned index is not used here.
                    singleton.getNASIndex(new File("/"));
                }
            }
        }
    }

    @Override
    protected NASRepository getNASRepository() {
        // init runs until the NAS list has been read; once it has, initialized is set in finally,
        // so a later failure in init is not retried.
        if (!initialized)
            synchronized (this) {
                if (!initialized) {
                    try {
                        init();
                    } finally {
                        initialized = nasesLoaded;
                    }
                }
            }
        // init adds NASes through super.getNASRepository(), which bypasses this override, so
        // filling the repository does not re-enter the initialization check.
        return super.getNASRepository();
    }

}
